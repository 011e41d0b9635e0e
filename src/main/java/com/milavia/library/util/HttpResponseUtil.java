/*
 * Reads an Apache HttpClient response entity into a String.
 */
package com.milavia.library.util;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.client.entity.GzipDecompressingEntity;
import org.apache.http.util.EntityUtils;

import java.io.IOException;

public class HttpResponseUtil {

	/**
	 * The body as text, unzipped when the server sent it gzipped (requests ask for gzip and the
	 * client does not unzip by itself). The entity's charset is used, else UTF-8. No entity gives "".
	 */
	public static String _getResponseBody(HttpEntity entity) throws IOException {
		if (entity == null)
			return "";
		Header encoding = entity.getContentEncoding();
		// The match ignores case and looks anywhere in the header value, so an encoding such as
		// "x-gzip" is unzipped too.
		if (encoding != null && encoding.getValue().toLowerCase().contains("gzip"))
			entity = new GzipDecompressingEntity(entity);
		return EntityUtils.toString(entity, "UTF-8");
	}
}
