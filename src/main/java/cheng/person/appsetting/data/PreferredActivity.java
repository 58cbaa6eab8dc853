package cheng.person.appsetting.data;

import android.content.ComponentName;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;

/**
 * One item of the preferred-activities in package-restrictions.xml, read from a parser on its
 * start tag; the parser is left on the item's end tag.
 */
public class PreferredActivity {
    public final Pref pref;

    public PreferredActivity(XmlPullParser parser) throws XmlPullParserException, IOException {
        pref = new Pref(parser);
    }

    public static class Pref {
        public ComponentName component;
        private String error;

        Pref(XmlPullParser parser) throws XmlPullParserException, IOException {
            String name = parser.getAttributeValue(null, "name");
            component = name == null ? null : ComponentName.unflattenFromString(name);
            if (component == null) {
                error = "Bad activity name " + name;
            }
            int outerDepth = parser.getDepth();
            int type;
            while ((type = parser.next()) != XmlPullParser.END_DOCUMENT
                    && (type != XmlPullParser.END_TAG || parser.getDepth() > outerDepth)) {
                // the item's filter and set tags are not needed
            }
        }

        /**
         * Null when the item names a component.
         */
        public String getError() {
            return error;
        }
    }
}
