/*
 * Stand-in for the J2ME (MIDP 2.0) interface javax.microedition.io.HttpConnection, written over
 * java.net.HttpURLConnection: Connector.open("http://...") returns one in the setup state; the
 * request is sent when the response is first asked for (getResponseCode, getLength,
 * openInputStream). The request body is what was written to openOutputStream.
 */
package javax.microedition.io;

import java.io.IOException;

public interface HttpConnection extends StreamConnection {

	String POST = "POST";

	void setRequestMethod(String method) throws IOException;

	void setRequestProperty(String key, String value) throws IOException;

	int getResponseCode() throws IOException;

	long getLength();
}
