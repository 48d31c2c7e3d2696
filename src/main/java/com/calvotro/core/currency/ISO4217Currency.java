/*
 * Looks up the ISO 4217 numeric code for a three-letter currency code by parsing the bundled
 * currencies-iso4217.xml resource on each call and querying it with XPath. Only the numeric code
 * is kept in the returned instance. A code that is missing, malformed or not found in the resource
 * ends in an IllegalArgumentException.
 */
package com.calvotro.core.currency;

import android.util.Log;

import javax.xml.namespace.QName;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;
import javax.xml.xpath.XPathVariableResolver;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Helper class to look up the ISO 4217 numeric code of a currency code
 */
public class ISO4217Currency {

  private final int numericCode;

  private ISO4217Currency(String currencyCode, int numericCode) {
    this.numericCode = numericCode;
  }

  public final int getNumericCode() {
    return numericCode;
  }

  public static ISO4217Currency forCurrencyCode(final String currencyCode) {

    // Only null and the length are checked, so any three characters pass here, and an unknown code
    // fails later at the lookup.
    if (currencyCode == null || currencyCode.length()!=3) {
      throw new IllegalArgumentException("Invalid currency code");
    }

    // The -1 sentinel means "not found"; the positive check below also rejects a parsed code of
    // zero or less.
    int numericCode = -1;
    try {
      DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
      Document doc = builder.parse(ISO4217Currency.class.getResourceAsStream("currencies-iso4217.xml"));
      XPath xpath = XPathFactory.newInstance().newXPath();
      // Bind the code as a variable so it cannot change the expression
      xpath.setXPathVariableResolver(new XPathVariableResolver() {
        @Override
        public Object resolveVariable(QName variableName) {
          return currencyCode;
        }
      });
      // The [1] predicate keeps only the first CcyNtry whose Ccy child equals the code. The
      // resolver above answers every variable with the code, so $currencyCode gets that value.
      NodeList nodeList = (NodeList) xpath.compile("//CcyNtry[Ccy = $currencyCode][1]").evaluate(doc,XPathConstants.NODESET);
      if (nodeList != null && nodeList.getLength()>0) {
        NodeList children = nodeList.item(0).getChildNodes();
        // Each CcyNbr child of the matched entry is parsed, so if there were several, the last one
        // would win.
        for (int i=0;i<children.getLength();i++) {
          Node cur = children.item(i);
          if (cur.getNodeName()!=null && cur.getNodeName().equals("CcyNbr")) {
            numericCode = Integer.parseInt(cur.getTextContent());
          }
        }
      }

      if (numericCode > 0) {
        return new ISO4217Currency(currencyCode, numericCode);
      }
    } catch(Exception ex) {
      // A missing resource, an XML or XPath error, or non-numeric CcyNbr text such as a
      // NumberFormatException is logged here. It then falls through to the same exception as an
      // unknown code.
      Log.e("ISO4217Currency", "Exception while getting currency instance for currencyCode: "+currencyCode, ex);
    }
    throw new IllegalArgumentException("Unknown country code");
  }
}
