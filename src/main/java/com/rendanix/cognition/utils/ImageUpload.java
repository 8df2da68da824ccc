/*
 * Posts one file to a URL as a hand-built multipart/form-data body with a single part named
 * head_image. It returns SUCCESS only when the server answers HTTP 200. The body holds, in order,
 * the opening boundary line, the part headers, a blank line, the raw file bytes, a CRLF and the
 * closing boundary. A null file sends no body and returns FAILURE. Malformed URLs and I/O errors
 * are printed and also return FAILURE.
 */
package com.rendanix.cognition.utils;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.UUID;

public class ImageUpload {

	public static final String SUCCESS = "1";
	public static final String FAILURE = "0";
	private static final String TAG = "uploadFile";
	/**
	 * Both timeouts take milliseconds, so this is 100 seconds.
	 */
	private static final int TIME_OUT = 100 * 1000; // 超时时间
	private static final String CHARSET = "utf-8"; // 设置编码

	/**
	 * android上传文件到服务器
	 *
	 * @param file
	 *            需要上传的文件
	 * @param requestURL
	 *            请求的rul
	 * @return 成功返回SUCCESS，否则返回FAILURE
	 */
	public static String uploadFile(File file, String requestURL) {
		String result = FAILURE;
		// A fresh random UUID per call makes it unlikely that the boundary text also appears
		// inside the file bytes.
		String BOUNDARY = UUID.randomUUID().toString(); // 边界标识 随机生成
		String PREFIX = "--", LINE_END = "\r\n";
		String CONTENT_TYPE = "multipart/form-data"; // 内容类型

		try {
			URL url = new URL(requestURL);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setReadTimeout(TIME_OUT);
			conn.setConnectTimeout(TIME_OUT);
			conn.setDoInput(true); // 允许输入流
			conn.setDoOutput(true); // 允许输出流
			conn.setUseCaches(false); // 不允许使用缓存
			conn.setRequestMethod("POST"); // 请求方式
			conn.setRequestProperty("Charset", CHARSET); // 设置编码
			conn.setRequestProperty("connection", "keep-alive");
			// The header carries the bare boundary, while the body lines prefix it with "--". Both
			// must use the same BOUNDARY value or the server cannot split the parts.
			conn.setRequestProperty("Content-Type", CONTENT_TYPE + ";boundary=" + BOUNDARY);

			if (file != null) {
				/**
				 * 当文件不为空，把文件包装并且上传
				 */
				OutputStream outputSteam = conn.getOutputStream();

				DataOutputStream dos = new DataOutputStream(outputSteam);
				StringBuffer sb = new StringBuffer();
				// Builds the part header, for example "--<uuid>\r\nContent-Disposition: form-data;
				// name=\"head_image\"; filename=\"a.png\"\r\nContent-Type: ...\r\n\r\n". The empty
				// line ends the headers.
				sb.append("--");
				sb.append(BOUNDARY);
				sb.append("\r\n");
				sb.append("Content-Disposition: form-data; name=\"" + "head_image" + "\"" + "; filename=\""
						+ file.getName() + "\"" + "\r\n");
				sb.append("Content-Type: application/octet-stream; charset=utf-8" + "\r\n");
				sb.append("\r\n");

				// getBytes() with no argument uses the platform default charset, so a non-ASCII
				// file name is encoded that way rather than by CHARSET.
				dos.write(sb.toString().getBytes());
				try (InputStream is = new FileInputStream(file)) {
					byte[] bytes = new byte[1024];
					int len = 0;
					// Copies the file in chunks of up to 1024 bytes, writing only the len bytes
					// actually read each time.
					while ((len = is.read(bytes)) != -1) {
						dos.write(bytes, 0, len);
					}
				}
				// This CRLF ends the file data. The closing delimiter must start on its own line.
				dos.write(LINE_END.getBytes());
				// The trailing "--" after the boundary marks the last part, giving
				// "--<uuid>--\r\n".
				byte[] end_data = (PREFIX + BOUNDARY + PREFIX + LINE_END).getBytes();
				dos.write(end_data);
				dos.flush();
				/**
				 * 获取响应码 200=成功 当响应成功，获取响应的流
				 */
				int res = conn.getResponseCode();
				LogUtils.d("zhangh", "uploadFile response code:" + res);
				LogUtils.d("zhangh", "uploadFile response msg:" + conn.getResponseMessage());

				if (res == HttpURLConnection.HTTP_OK) {

					InputStreamReader isr = new InputStreamReader(conn.getInputStream());
					BufferedReader rd = new BufferedReader(isr);
					StringBuffer content = new StringBuffer();
					String line;
					// Lines are joined without separators and only logged. The body's content does
					// not affect the returned result.
					while ((line = rd.readLine()) != null) {
						content.append(line);
					}
					LogUtils.d("zhangh", "uploadFile result:" + content.toString());
					rd.close();
					result = SUCCESS;
				} else {
					result = FAILURE;
				}
				dos.close();
				conn.disconnect();
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}
}
