/*
 * Lists and reads resources addressed by URL, whether they sit in a plain directory or inside a
 * jar. getFiles(URL, filters) dispatches: file URLs go to FileUitls, and other URLs are decoded
 * and split at "!/" into the jar URL and an entry prefix. The jar's entries are then enumerated
 * through a JarURLConnection, keeping those under the prefix whose names match the filter regex.
 * readFileContext likewise prefixes "jar:" onto a bare "...jar!" URL and reads it line by line,
 * while plain file URLs go to FileUitls.
 */
package com.ralmedex.z1.core.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.regex.Pattern;

public class  JarUtils {
	
	private static final String DOTJAR = ".jar!";//这个变量的意思含有要加载的是jar里的文件而不是直接的文件
	private static final String JAR = "jar";//jar协议标记
	private static final String FILE_PROTOCOL = "file";
	/**
	 * 读取 jar 包内文件列表并进行显示(不进行过滤)
	 * @param jarFilePath
	 * @return
	 * @throws IOException
	 */
	public static List<URL> getFiles(String jarFilePath)
			throws IOException {
		// The filter "*.*" turns off regex filtering, so every entry or file under the URL is
		// returned.
		URL url = new URL(jarFilePath);
		return getFiles(url,"*.*");
	}
	/*
	//参数jarFilePath为要读取jar文件的目录的根路径，
	//参数entryPath为jar文件内部资源的根路径，
	//参数filters是资源过滤条件。
	 */
	public static List<URL> getFiles(String jarFilePath,String entryPath,String filters) throws IOException {
		List<URL> ret = new ArrayList<URL>();
		Pattern pattern = null;
		 String fileFullName = "*.*";
		 String fileType = ".*";
		 String fileName = "*";
		// Each of the three wildcard spellings leaves pattern null; any other filter must match
		// the whole entry name, e.g. ".*\\.xml" keeps "conf/a.xml" but not "conf/a.xml.bak".
		if (!(fileFullName.equals(filters) || fileType.equals(filters) || fileName.equals(filters))) {//过滤条件不是通配符时按正则匹配
			// 正则表达式
			pattern = Pattern.compile(filters);
		}
		URL jarUrl = new URL(jarFilePath);
		// The cast throws ClassCastException unless jarFilePath uses the jar protocol, e.g.
		// "jar:file:/x.jar!/".
		JarURLConnection urlCon = (JarURLConnection) jarUrl.openConnection();
		JarFile jarFile = urlCon.getJarFile();
		Enumeration<JarEntry> entries = jarFile.entries();
		while (entries.hasMoreElements()) {
			JarEntry entry = entries.nextElement();
			String entryName = entry.getName();
			// A null entryPath keeps every entry; otherwise a prefix test runs on the full entry
			// name, so the prefix's own directory entry is kept too.
			if (null != entryPath && !entryName.startsWith(entryPath)) {
				continue;
			}

			// Entry URLs are built by plain concatenation, so jarFilePath must end with "!/", as
			// the splitting overload ensures when the URL contains "!/".
			URL url = new URL(jarFilePath+entryName);
			if (pattern == null) {
				ret.add(url);
			} else if (pattern.matcher(entryName).matches()) {//测试此模式是否与给定的输入序列匹配
				ret.add(url);
			}
			System.out.println(url);
		}
		jarFile.close();
		return ret;
	}

	/*
	 * file协议直接读取本地目录；否则按"!/"拆分出jar路径和jar内部的根路径
	 */
	public static List<URL> getFiles(URL fileUrl,String filters) throws IOException {
		if(FILE_PROTOCOL.equals(fileUrl.getProtocol())){

			return FileUitls.getFiles(fileUrl,filters);
		}else{
			// Decoding first turns escapes such as %20 back into spaces before "!/" is searched
			// for and entry URLs are built.
			String url = URLDecoder.decode( fileUrl.toString(),"utf-8" );
			String urlPath = url;
			int index = url.indexOf("!/") ;
			if(index>0){
				urlPath = url.substring(0,url.indexOf("!/")+2);
			}
			int i = 2;
			String entryPath=null;
			// Example: "jar:file:/x.jar!/conf/" gives urlPath "jar:file:/x.jar!/" and entryPath
			// "conf/"; if nothing follows "!/", entryPath stays null and all entries are listed.
			if(index>0&&url.length()>index+i){
				 entryPath = url.substring(url.indexOf("!/")+i);
			}
			return getFiles(urlPath, entryPath,filters);
		}

	}

	public static InputStream getJarInputStream(String jarFilePath,String fileName) throws Exception {
		// Builds a jar URL from a filesystem path and an entry name, e.g. "/x.jar" and "a.txt"
		// give "jar:file:/x.jar!/a.txt".
		String jarFileFullPath = "jar:file:"+jarFilePath+"!/"+fileName;
		return getJarInputStream(jarFileFullPath);
	}
	public static InputStream getJarInputStream(String jarFileFullPath) throws Exception {
		 URL url = new URL(jarFileFullPath);
		 JarURLConnection jarConnection = (JarURLConnection) url.openConnection();
		// The returned stream reads that single entry, and the caller must close it.
		return jarConnection.getInputStream();
	}

	public static  String readFileContext(URL url,String encoding) throws IOException, URISyntaxException {
		InputStream in =  null;
		BufferedReader br = null;
		StringBuffer sb = null;

		try {
			URL tmpurl = url;
			String modelFileUrl = tmpurl.toString();

			//判断本地jar文件内容读取方式
			if(modelFileUrl.indexOf(DOTJAR) != -1){	//配置URL为加载资源文件在jar包里
				
				// A URL such as "file:/x.jar!/a.txt" lacks the jar scheme, so "jar:" is prefixed
				// so that openConnection returns a JarURLConnection.
				if (!modelFileUrl.startsWith(JAR)) {
					modelFileUrl = JAR + ":" + modelFileUrl;
					tmpurl = new URL(modelFileUrl);
				}
				
			}else if(FILE_PROTOCOL.equals(tmpurl.getProtocol())){	//加载资源文件在file目录里
				// Plain file URLs return early through FileUitls and skip the stream handling
				// below.
				return FileUitls.readFileContent(new File(tmpurl.toURI()));
			}
			
			
			String line = null;
			// URLs that are neither ".jar!" paths nor file URLs also reach this point, and the
			// JarURLConnection cast then throws ClassCastException unless the protocol is jar.
			URLConnection conn = tmpurl.openConnection();
			//不用缓存的JarFile，同名jar被新包覆盖后读到的是新内容
			conn.setUseCaches(false);
			//jar包中加载资源使用
			JarURLConnection jarConnection = (JarURLConnection) conn;
			//输入流
			in = jarConnection.getInputStream();
			br = new BufferedReader( new InputStreamReader(in,encoding));
			sb = new StringBuffer();
			// Line endings are normalised, so CRLF input comes back as LF; an empty entry yields
			// "".
			while((line=br.readLine())!=null){
				//与文件目录中的读取一样，每行后加换行
				sb.append(line + "\n");
			}
			return sb.toString();
		} finally {
			// Close failures are printed rather than thrown, so they never replace the returned
			// text or an exception already in flight.
			try {
				if(br!=null){
					br.close();
				}
				if(in!=null){
					in.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}

		}



	}

	public static String readFileContext(String jarFileFullPath,String encoding) throws Exception {
		// Takes either a full jar URL or a bare "file:/x.jar!/entry" string, which the URL
		// overload then prefixes with "jar:".
		URL url = new URL(jarFileFullPath);
		return readFileContext(url,encoding);
	}

}
