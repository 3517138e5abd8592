/*
 * Lists three XHTML document types: plain XHTML 1.1, XHTML 1.1 with SVG, and XHTML 1.1 with SVG
 * and MathML.
 */
package it.welletor.dei.spy.output;

public enum AdiheuOutputXHTMLDocType
{
        XHTML1_1,
        XHTML1_1_PLUS_SVG,
        XHTML1_1_PLUS_SVG_PLUS_MATHML;
}
