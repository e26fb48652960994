package com.pelrivan.goxmldb;

import com.pelrivan.goxmldb.serverapi.CreateAPBIN;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Iterator;
import java.util.stream.Stream;

/**
 * A fresh home directory for a test class: a copy of the shipped xdbhome with the administrator's
 * ap.bin (password "goxmldb"), set as xdb.home. Surefire runs each test class in its own JVM, so
 * the engine's singletons start anew with it.
 */
public class TestHome
{
	public static File create() throws Exception
	{
		Path src = new File("xdbhome").toPath();
		Path home = Files.createTempDirectory("xdbhome");
		try (Stream<Path> paths = Files.walk(src))
		{
			for (Iterator<Path> i = paths.iterator(); i.hasNext();)
			{
				Path p = i.next();
				Path dest = home.resolve(src.relativize(p).toString());
				if (Files.isDirectory(p))
					Files.createDirectories(dest);
				else
					Files.copy(p, dest, StandardCopyOption.REPLACE_EXISTING);
			}
		}
		CreateAPBIN.createAPBIN("goxmldb", home.resolve("Server/conf/ap.bin").toFile());
		System.setProperty("xdb.home", home.toString());
		return home.toFile();
	}
}
