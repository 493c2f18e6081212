package com.weldeno.moduel.update;

/**
 * Update offered by sdk/init.
 */
public class UpdateEntry {
    public String updateUrl;
    public String updateContent;
    /**
     * JsonUtil reads this from version_code as 0 when sdk/init sends none.
     */
    public int versionCode;
}
