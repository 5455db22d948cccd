/*
 * Parses a channel-list XML stream into TVModel objects, one per tv element, in document order.
 * The direct child elements of each tv are matched by tag name, and their trimmed text is copied
 * into the model. Values are kept as written, so an addr such as A1,A2 is not split here.
 */
package com.garvinix.fishertv.model;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * 解析频道列表XML: <tvs><tv><name/><addr/><key/><pinyin/><pinyinfirst/><shengfen/><icon/></tv>...</tvs>
 */
public class DOMPersonService {
    public static List<TVModel> getPersons(InputStream inStream) throws Exception {
        List<TVModel> persons = new ArrayList<TVModel>();
        Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(inStream).getDocumentElement();
        // getElementsByTagName searches all descendants, not only the root's children, so a tv
        // element nested deeper is also read.
        NodeList tvNodes = root.getElementsByTagName("tv");
        for (int i = 0; i < tvNodes.getLength(); i++) {
            TVModel model = new TVModel();
            NodeList childNodes = tvNodes.item(i).getChildNodes();
            for (int j = 0; j < childNodes.getLength(); j++) {
                Node child = childNodes.item(j);
                // Skips the whitespace text, comments and other non-element nodes between the
                // tags.
                if (child.getNodeType() != Node.ELEMENT_NODE)
                    continue;
                String value = child.getTextContent().trim();
                String tag = child.getNodeName();
                // Unknown tags are ignored. A missing tag leaves the model's empty-string default
                // in place, never null.
                if ("name".equals(tag)) {
                    model.name = value;
                } else if ("addr".equals(tag)) {
                    model.addr = value;
                } else if ("key".equals(tag)) {
                    model.chanelKey = value;
                } else if ("pinyin".equals(tag)) {
                    model.pinyin = value;
                } else if ("pinyinfirst".equals(tag)) {
                    model.pinyinFirst = value;
                } else if ("shengfen".equals(tag)) {
                    model.shengfen = value;
                } else if ("icon".equals(tag)) {
                    model.icon = value;
                }
            }
            persons.add(model);
        }
        return persons;
    }
}
