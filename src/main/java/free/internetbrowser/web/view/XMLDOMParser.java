package free.internetbrowser.web.view;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

public class XMLDOMParser {
    /** Parses the XML text; null when it is not well-formed. */
    public Document getDocument(String xml) {
        try {
            return DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new InputSource(new StringReader(xml)));
        } catch (Exception e) {
            return null;
        }
    }

    /** The text of the first element named tag under element, "" if there is none. */
    public String getValue(Element element, String tag) {
        NodeList nodes = element.getElementsByTagName(tag);
        if (nodes.getLength() == 0) return "";
        return nodes.item(0).getTextContent();
    }

    /** Like getValue, with the HTML tags removed. */
    public String getDescription(Element element, String tag) {
        return getValue(element, tag).replaceAll("<[^>]*>", "");
    }
}
