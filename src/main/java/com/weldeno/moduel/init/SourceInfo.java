/*
 * Filled by XmlUtil; when an element is absent, sourceId stays 0 and the strings stay null.
 */
package com.weldeno.moduel.init;

/**
 * Contents of assets/RALLERO/SourceInfo.xml.
 */
public class SourceInfo {
    public String userId;
    public int sourceId;
    public String version;
}
