/*
 * Contract for types that parse themselves, throwing on I/O or XML-pull errors.
 */
package config;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParserException;

interface XmlParseable {
    void parse() throws IOException, XmlPullParserException;
}
