/*
 * Reads the bundled featurelist XML resource into a list of Feature objects using a pull parser.
 * parse finds the tapitemList element, readTapItemList turns each tapitem child into a Feature,
 * readTapItem attaches its cellItem children as cells, and skip steps over any other element with
 * its whole subtree. A context must be set before parse runs, because it supplies the resources.
 */
package com.quanotra.mih.Utilities;

import android.content.Context;
import android.content.res.XmlResourceParser;

import com.quanotra.mih.Models.Feature;
import com.quanotra.mih.Models.MoreMenuItemType;
import com.quanotra.mih.R;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class FeatureListXmlParser {
    /**
     * Passing a null namespace to require makes it check only the event type and element name.
     */
    private static final String NULL_STRING = null;
    private Context context;

    public FeatureListXmlParser(Context ctx){
        setContext(ctx);
    }

    // Set Current Context used to load the feature list resource
    public void setContext(Context ctx){
        this.context = ctx;
    }

    // XML Parser for Reading featurelist
    public ArrayList<Feature> parse() throws XmlPullParserException, IOException, IllegalArgumentException {

        ArrayList<Feature> featureList = new ArrayList<>();
        try {

            XmlResourceParser xpp=context.getResources().getXml(R.xml.featurelist);

            while (xpp.next()!=XmlPullParser.END_DOCUMENT) {
                // Each tapitemList found replaces the list, so only the last one in the document
                // is returned.
                if (xpp.getEventType() == XmlPullParser.START_TAG && xpp.getName().equals("tapitemList") ) {
                    featureList = readTapItemList(xpp);
                }
            }

        } catch (XmlPullParserException | IOException | IllegalArgumentException e) {
            // Errors are printed and not rethrown, so the caller gets an empty list or the list
            // from an earlier tapitemList.
            e.printStackTrace();
        }
        return featureList;
    }

    private ArrayList<Feature> readTapItemList(XmlPullParser parser) throws XmlPullParserException, IOException {
        ArrayList<Feature> tapItems = new ArrayList<Feature>();

        // Throws unless the parser sits on the tapitemList start tag.
        parser.require(XmlPullParser.START_TAG, NULL_STRING, "tapitemList");

        // Child elements are fully consumed by readTapItem or skip, so the first END_TAG seen here
        // is the list's own closing tag.
        while (parser.next(  )!=XmlPullParser.END_TAG){
            String name = parser.getName();

            // Text events have no name, so the name is only compared on start tags.
            if (parser.getEventType() == XmlPullParser.START_TAG) {
                if (name.equals("tapitem")) {
                    tapItems.add(readTapItem(parser));
                } else {
                    skip(parser);
                }
            }
        }
        return tapItems;
    }

    private Feature readTapItem(XmlPullParser parser) throws XmlPullParserException, IOException {
        Feature tabItem = new Feature();

        parser.require(XmlPullParser.START_TAG, NULL_STRING, "tapitem");
        tabItem.iconName = parser.getAttributeValue(null, "iconName");
        tabItem.titleName = parser.getAttributeValue(null, "titleName");
        tabItem.classname = parser.getAttributeValue(null, "classname");
        tabItem.device = parser.getAttributeValue(null,"showdevicetype");
        tabItem.itemType = MoreMenuItemType.ITEM_TYPE_FEATURE;

        if (parser.isEmptyElementTag()) {
          parser.next();
        }
        while (parser.next()!=XmlPullParser.END_TAG){
            String name = parser.getName();
            if (parser.getEventType() == XmlPullParser.START_TAG){
                if (name.equals("cellItem")) {
                    Feature cellItem = readCellItem(parser);
                    // Each cell is a Feature stored inside its parent tapitem.
                    tabItem.addCell(cellItem);
                } else {
                    skip(parser);
                }
            }

        }
        return tabItem;
    }

    private Feature readCellItem(XmlPullParser parser) throws XmlPullParserException, IOException {
        Feature cellItem = new Feature();

        parser.require(XmlPullParser.START_TAG, NULL_STRING, "cellItem");
        cellItem.cellType = parser.getAttributeValue(null, "celltype");
        cellItem.iconName = parser.getAttributeValue(null, "iconname");
        cellItem.titleName = parser.getAttributeValue(null, "titlename");
        cellItem.classname = parser.getAttributeValue(null, "classname");
        cellItem.device = parser.getAttributeValue(null, "showdevicetype");
        cellItem.visible = parser.getAttributeValue(null, "visible");
        String groupId = parser.getAttributeValue(null, "groupid");
        // A missing or non-numeric groupid throws NumberFormatException, a subclass of
        // IllegalArgumentException, which parse catches.
        cellItem.groupId = Integer.parseInt(groupId);
        cellItem.itemType = MoreMenuItemType.ITEM_TYPE_FEATURE;

        // A cellItem must have no content: the next event has to be its end tag, or require
        // throws.
        parser.next();
        parser.require(XmlPullParser.END_TAG, NULL_STRING, "cellItem");

        return cellItem;
    }

    private void skip(XmlPullParser parser) throws XmlPullParserException, IOException {
        if (parser.getEventType() != XmlPullParser.START_TAG) {
            // skip must start on a start tag so the depth count begins at one.
            throw new IllegalStateException();
        }
        // For <a><b/></a>, depth goes 1, 2, 1, 0, leaving the parser on the closing tag of a.
        int depth = 1;
        while (depth != 0) {
            switch (parser.next()) {
                case XmlPullParser.END_TAG:
                    depth--;
                    break;
                case XmlPullParser.START_TAG:
                    depth++;
                    break;
            }
        }

    }
}
