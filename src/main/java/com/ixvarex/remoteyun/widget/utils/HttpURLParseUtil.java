/*
 * Fetches a web page over HTTP and pulls a title and one image address from its HTML, returning
 * them in a string map with the requested URL and a status marker. Any returned map holds
 * "urlPath" and "code"; "title" and "imgUrl" are added only when the body is read without an I/O
 * error.
 */
package com.ixvarex.remoteyun.widget.utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HttpURLParseUtil {
	
	  public static Map<String,String> fetchContentByURL(String urlPath) throws Exception{
			BufferedReader reader = null;
			Map<String,String> map=new HashMap<String,String>();
			map.put("urlPath", urlPath);
			try {
			HttpURLConnection connection = (HttpURLConnection) new URL(
					urlPath).openConnection();
			connection
					.setRequestProperty("User-Agent",
							"Mozilla/4.0 (compatible; MSIE 5.0; Windows NT; DigExt)");
			connection.setDoInput(true);
			String cntentType = connection.getContentType();
			// 没有charset时使用默认编码
			String charCode = (cntentType != null && cntentType.indexOf("=") >= 0)
					? cntentType.substring(cntentType.indexOf("=") + 1) : "";
			if (StringHelper.isNullOrEmpty(charCode)) {
				charCode = "utf-8";
			}
			// Any status other than 200 is recorded as "401"; reading the stream for an error
			// status normally throws IOException, which is caught below and also leaves "401".
			if (connection.getResponseCode() == 200) {
				map.put("code", "200");
			} else {
				map.put("code", "401");
			}
			InputStream input = connection.getInputStream();
			reader = new BufferedReader(new InputStreamReader(input, charCode));

				StringBuffer content = new StringBuffer();
				String line="";
				// readLine drops line breaks, so the page becomes one string and tags split across
				// lines can still be found.
				while ((line = reader.readLine()) != null) {
					content.append(line);
				}
				String contentStr=content.toString();
				//解析标题
				int titleStart=contentStr.indexOf("<title>");
				int titleEnd=contentStr.indexOf("</title>");
				// The offset 7 is the length of "<title>"; the search is case-sensitive, and a
				// missing or misordered pair gives "".
				String itemTitle=(titleStart>=0 && titleEnd>=titleStart+7)?contentStr.substring(titleStart+7, titleEnd):"";
				map.put("title", itemTitle);
				//解析图片地址
				Pattern p = Pattern.compile("<img[^>]+src\\s*=\\s*['\"]([http://])([^'\"]+)['\"][^>]*>");
				Matcher m = p.matcher(contentStr);
				List<String> listImg=new ArrayList<String>();
				while (m.find()) {
					StringBuilder sbd_group=new StringBuilder();
					StringBuilder sbd_temp=new StringBuilder();
					StringBuilder sbd_url=new StringBuilder();
					sbd_group.setLength(0);
					sbd_group.append(m.group());
					sbd_temp.setLength(0);
					sbd_temp.append(sbd_group.substring(sbd_group.indexOf("src"), sbd_group.length()));
					sbd_url.setLength(0);
					sbd_url.append(m.group(1)).append(m.group(2));
					listImg.add(sbd_url.toString());
				}
				//消息列表中显示的图片取中间一张
				map.put("imgUrl",listImg.size()>0?listImg.get(listImg.size()/2):"");
			} catch (IOException ex) {
				ex.printStackTrace();
				map.put("code", "401");
			}finally {
				if(reader != null){
					reader.close();
				}
		}
			return map;
		}
	
	
}
