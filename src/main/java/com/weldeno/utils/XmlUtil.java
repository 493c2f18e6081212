/*
 * Pull-parses the SourceInfo XML stream and fills a SourceInfo from the text of any userId,
 * sourceId and version elements, ignoring other tags. Parser and number errors come back as
 * IOException, so callers handle one exception type.
 */
package com.weldeno.utils;

import android.util.Xml;

import com.weldeno.moduel.init.SourceInfo;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads assets/RALLERO/SourceInfo.xml: &lt;SourceInfo&gt; with the elements userId, sourceId and
 * version.
 */
public class XmlUtil {

    public static SourceInfo sourceInfodataParser(InputStream in) throws IOException {
        SourceInfo info = new SourceInfo();
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, "UTF-8");
            // Only start tags are examined. An element seen twice keeps its last value, and a
            // missing one leaves the field at its default.
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event != XmlPullParser.START_TAG) {
                    continue;
                }
                String name = parser.getName();
                if ("userId".equals(name)) {
                    info.userId = parser.nextText().trim();
                } else if ("sourceId".equals(name)) {
                    // Trimming lets whitespace or newlines around the number through; non-numeric
                    // text throws NumberFormatException, which is wrapped below.
                    info.sourceId = Integer.parseInt(parser.nextText().trim());
                } else if ("version".equals(name)) {
                    info.version = parser.nextText().trim();
                }
            }
        } catch (XmlPullParserException | NumberFormatException e) {
            throw new IOException(e);
        }
        return info;
    }
}
