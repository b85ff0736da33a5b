/*
 * Lists classes whose full names start with a prefix. scanClasses picks a source of class names by
 * runtime and gathers the names in a sorted set. It then loads each class without initialising it
 * and filters by type. On Android the names come from the APK, its splits and any extracted
 * secondary dex files; elsewhere they come from the class-path directories and jars that hold the
 * prefix's package. Unreadable files and classes that fail to load are skipped, so the result can
 * be shorter than the list of names found.
 */
package com.lorrazo.ba.ct;

import java.io.File;
import java.io.IOException;
import java.net.JarURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.TreeSet;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import dalvik.system.DexFile;

/**
 * 按类名前缀(及可选的类型)查找应用中的类。
 * 在 APK 中读取 apk 的 dex 以及 multidex 的次级 dex 文件(code_cache/secondary-dexes)；
 * 在 JVM 上(如 Robolectric)读取类加载器中该包所在的目录和 jar。
 */
public class MultiDexHelper {
	/**
	 * Relative to the app's data directory.
	 */
	private static final String SECONDARY_FOLDER_NAME = "code_cache" + File.separator + "secondary-dexes";

	/**
	 * @param namePrefix 类全名的前缀，如 "com.lorrazo.ba.lib_loader."
	 * @param assignableTo 为 null 时不检查类型；否则只要可赋给它的具体类(不含它本身、接口和抽象类)
	 */
	public static List<Class<?>> scanClasses(Context context, String namePrefix, Class<?> assignableTo) {
		// Uses the class loader of assignableTo when it has one, so the classes found are seen by
		// the same loader as the type they are checked against.
		ClassLoader loader = assignableTo != null && assignableTo.getClassLoader() != null
				? assignableTo.getClassLoader() : MultiDexHelper.class.getClassLoader();
		// The TreeSet drops names seen in several files and returns them in name order.
		TreeSet<String> names = new TreeSet<String>();
		if (isDalvik())
			collectDexClassNames(context, namePrefix, names);
		else
			collectJvmClassNames(loader, namePrefix, names);
		List<Class<?>> res = new ArrayList<Class<?>>();
		for (String n : names) {
			Class<?> c;
			try {
				// initialize=false loads the class without running its static initialisers;
				// anything thrown, linkage errors included, just drops that name.
				c = Class.forName(n, false, loader);
			} catch (Throwable e) {
				continue;
			}
			if (assignableTo != null) {
				// Example: for a base class B the result holds B's concrete subclasses, but not B
				// itself, interfaces or abstract classes.
				if (c == assignableTo || !assignableTo.isAssignableFrom(c) || c.isInterface()
						|| java.lang.reflect.Modifier.isAbstract(c.getModifiers()))
					continue;
			}
			res.add(c);
		}
		return res;
	}

	private static boolean isDalvik() {
		String vm = System.getProperty("java.vm.name");
		// Any VM whose java.vm.name contains "dalvik", in any case, takes the dex path; all others
		// take the class-path scan.
		return vm != null && vm.toLowerCase().contains("dalvik");
	}

	// ---------------------------------------------------------------- APK

	/** apk 本身及 multidex 解出的次级 dex 文件 */
	public static List<String> getSourcePaths(Context context) {
		List<String> paths = new ArrayList<String>();
		ApplicationInfo ai = context.getApplicationInfo();
		paths.add(ai.sourceDir);
		// Split APKs are read too when present.
		if (ai.splitSourceDirs != null)
			Collections.addAll(paths, ai.splitSourceDirs);
		File dexDir = new File(ai.dataDir, SECONDARY_FOLDER_NAME);
		File[] files = dexDir.listFiles();
		// A missing folder gives null and adds nothing.
		if (files != null)
			for (File f : files)
				if (f.isFile() && (f.getName().endsWith(".zip") || f.getName().endsWith(".dex")))
					paths.add(f.getAbsolutePath());
		return paths;
	}

	@SuppressWarnings("deprecation")
	private static void collectDexClassNames(Context context, String namePrefix, TreeSet<String> names) {
		for (String path : getSourcePaths(context)) {
			DexFile dex = null;
			try {
				// Zip files go through loadDex, which needs an output path for the optimised dex,
				// here the zip path with ".tmp" added; other paths are opened directly.
				if (path.endsWith(".zip"))
					dex = DexFile.loadDex(path, path + ".tmp", 0);
				else
					dex = new DexFile(path);
				Enumeration<String> en = dex.entries();
				while (en.hasMoreElements()) {
					String n = en.nextElement();
					if (n.startsWith(namePrefix))
						names.add(n);
				}
			} catch (IOException e) {
				// A file that cannot be read is logged and the scan moves on to the next path.
				e.printStackTrace();
			} finally {
				// Each DexFile is closed even when reading it fails.
				if (dex != null)
					try {
						dex.close();
					} catch (IOException e) {
					}
			}
		}
	}

	// ---------------------------------------------------------------- JVM

	private static void collectJvmClassNames(ClassLoader loader, String namePrefix, TreeSet<String> names) {
		// 前缀所在的包目录，如 "com.lorrazo.ba.ct.NetUtil" 在 com/lorrazo/ba/ct/ 中
		int dot = namePrefix.lastIndexOf('.');
		// A prefix ending in a dot, like "com.lorrazo.ba.lib_loader.", gives
		// "com/lorrazo/ba/lib_loader/"; a prefix without a dot searches from the class-path root.
		String pkgPath = dot > 0 ? namePrefix.substring(0, dot).replace('.', '/') + "/" : "";
		try {
			// Every directory or jar holding that package is visited, not only the first.
			Enumeration<URL> urls = loader.getResources(pkgPath);
			while (urls.hasMoreElements()) {
				URL u = urls.nextElement();
				if ("file".equals(u.getProtocol())) {
					// The URL path is percent-encoded, so it is decoded before use as a file name,
					// for example %20 back to a space.
					File dir = new File(URLDecoder.decode(u.getPath(), "UTF-8"));
					collectDirClassNames(dir, pkgPath, namePrefix, names);
				} else if ("jar".equals(u.getProtocol())) {
					// The whole jar is listed and filtered by prefix, since the URL only points at
					// the package inside it.
					JarFile jar = ((JarURLConnection) u.openConnection()).getJarFile();
					collectJarClassNames(jar, namePrefix, names);
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private static void collectDirClassNames(File dir, String pkgPath, String namePrefix, TreeSet<String> names) {
		File[] files = dir.listFiles();
		if (files == null)
			return;
		for (File f : files) {
			if (f.isDirectory())
				collectDirClassNames(f, pkgPath + f.getName() + "/", namePrefix, names);
			else if (f.getName().endsWith(".class")) {
				// Example: pkgPath "a/b/" and file "C$D.class" give "a.b.C$D", so nested classes
				// are included.
				String n = (pkgPath + f.getName()).replace('/', '.');
				n = n.substring(0, n.length() - ".class".length());
				if (n.startsWith(namePrefix))
					names.add(n);
			}
		}
	}

	private static void collectJarClassNames(JarFile jar, String namePrefix, TreeSet<String> names) {
		Enumeration<JarEntry> en = jar.entries();
		while (en.hasMoreElements()) {
			String e = en.nextElement().getName();
			if (!e.endsWith(".class"))
				continue;
			// Entry names use slashes, so "a/b/C.class" becomes "a.b.C".
			String n = e.substring(0, e.length() - ".class".length()).replace('/', '.');
			if (n.startsWith(namePrefix))
				names.add(n);
		}
	}
}
