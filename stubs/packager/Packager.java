// Stand-in for the tool that builds a product package (the packager).
// It reads the plain spec <spec dir>/product.xml and the payload files it names, and writes
// dispose.info, instdata.info and guidata.info into <classes> and one archive per pack into
// <package>/instdata, in the layout DisposerBase, GUIDisposer, PacksDisposer and
// GUIPacksDisposer read. The build runs it after compiling (exec-maven-plugin, process-classes):
//   java -classpath <classes + nanoxml> Packager.java <spec dir> <classes> <package>

import common.data.GUIPrefs;
import common.data.Info;
import common.data.Pack;
import common.data.PackFile;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HexFormat;
import java.util.List;
import java.util.Properties;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.tools.ToolProvider;

import net.n3.nanoxml.NonValidator;
import net.n3.nanoxml.StdXMLBuilder;
import net.n3.nanoxml.StdXMLParser;
import net.n3.nanoxml.StdXMLReader;
import net.n3.nanoxml.XMLElement;

/**
 * Builds the sample product package from its spec.
 */
@SuppressWarnings("unchecked")
public class Packager {

	public static void main(String[] args) throws Exception {
		File specDir = new File(args[0]);
		File classes = new File(args[1]);
		File instdata = new File(args[2], "instdata");
		instdata.mkdirs();

		StdXMLParser parser = new StdXMLParser();
		parser.setBuilder(new StdXMLBuilder());
		parser.setValidator(new NonValidator());
		parser.setReader(new StdXMLReader(new FileInputStream(new File(specDir, "product.xml"))));
		XMLElement spec = (XMLElement) parser.parse();

		// dispose.info: Info, variables, the two panel lists, the custom actions (none)
		XMLElement infoSpec = spec.getFirstChildNamed("info");
		Info info = new Info();
		info.setAppName(infoSpec.getAttribute("appName"));
		info.setAppVersion(infoSpec.getAttribute("appVersion"));
		info.setSerialId(infoSpec.getAttribute("serialId"));
		for (XMLElement e : infoSpec.getChildrenNamed("installInfo"))
			info.getInstallInfoMap().put(e.getAttribute("key"), e.getAttribute("path"));
		ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(classes, "dispose.info")));
		out.writeObject(info);
		out.writeObject(new Properties());
		out.writeObject(contents(spec.getFirstChildNamed("newInstallPanels"), "panel"));
		out.writeObject(contents(spec.getFirstChildNamed("existingInstallPanels"), "panel"));
		out.writeObject(new ArrayList());
		out.close();

		// guidata.info: GUIPrefs, then the language names
		XMLElement gui = spec.getFirstChildNamed("gui");
		GUIPrefs prefs = new GUIPrefs();
		prefs.width = Integer.parseInt(gui.getAttribute("width"));
		prefs.height = Integer.parseInt(gui.getAttribute("height"));
		prefs.isBidiGui = "yes".equals(gui.getAttribute("bidi"));
		out = new ObjectOutputStream(new FileOutputStream(new File(classes, "guidata.info")));
		out.writeObject(prefs);
		out.writeObject(contents(gui, "language"));
		out.close();

		// instdata.info: the pack count, then the packs; each pack's archive goes to instdata/
		List packs = spec.getChildrenNamed("pack");
		out = new ObjectOutputStream(new FileOutputStream(new File(classes, "instdata.info")));
		out.writeInt(packs.size());
		for (Object o : packs)
			out.writeObject(writePack((XMLElement) o, specDir, instdata));
		out.close();
		System.out.println("Packager: " + packs.size() + " packs written to " + instdata);
	}

	/** The trimmed texts of the children of element named name. */
	private static List contents(XMLElement element, String name) {
		List texts = new ArrayList();
		for (XMLElement e : element.getChildrenNamed(name))
			texts.add(e.getContent().trim());
		return texts;
	}

	/**
	 * Writes instdata/<id>: a ZIP whose one entry is an object stream holding the sid, the file
	 * count, each PackFile followed by its bytes, then no parsables, executables or update
	 * checks. Returns the Pack; its sid is the SHA-1 of the target paths and bytes.
	 */
	private static Pack writePack(XMLElement spec, File specDir, File instdata) throws Exception {
		Pack pack = new Pack();
		pack.id = spec.getAttribute("id");
		pack.name = spec.getAttribute("name");
		pack.description = spec.getAttribute("description");
		pack.preselected = "yes".equals(spec.getAttribute("preselected"));
		pack.typical = "yes".equals(spec.getAttribute("typical"));
		pack.minimum = "yes".equals(spec.getAttribute("minimum"));

		List files = new ArrayList();
		List data = new ArrayList();
		MessageDigest sha = MessageDigest.getInstance("SHA-1");
		for (XMLElement f : spec.getChildrenNamed("file")) {
			File src;
			byte[] bytes;
			if (f.getAttribute("build") != null) {
				src = new File(specDir, f.getAttribute("build"));
				bytes = buildJar(src);
			} else {
				src = new File(specDir, f.getAttribute("src"));
				bytes = Files.readAllBytes(src.toPath());
			}
			PackFile pf = new PackFile();
			pf.targetPath = f.getAttribute("target");
			pf.length = bytes.length;
			pf.isDirectory = false;
			pf.mtime = src.lastModified();
			pack.nbytes += bytes.length;
			sha.update(pf.targetPath.getBytes(StandardCharsets.UTF_8));
			sha.update(bytes);
			files.add(pf);
			data.add(bytes);
		}
		pack.sid = HexFormat.of().formatHex(sha.digest());

		ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(instdata, pack.id)));
		zip.putNextEntry(new ZipEntry(pack.id));
		ObjectOutputStream out = new ObjectOutputStream(zip);
		out.writeObject(pack.sid);
		out.writeInt(files.size());
		for (int i = 0; i < files.size(); i++) {
			out.writeObject(files.get(i));
			out.write((byte[]) data.get(i));
		}
		out.writeInt(0);
		out.writeInt(0);
		out.writeInt(0);
		out.close();
		return pack;
	}

	/**
	 * Compiles a Java source and returns a jar of its classes. Entry times are the source's, so
	 * the jar, and the pack's sid, stay the same from build to build.
	 */
	private static byte[] buildJar(File source) throws Exception {
		File dir = Files.createTempDirectory("packager").toFile();
		if (ToolProvider.getSystemJavaCompiler().run(null, null, null, "-d", dir.getPath(), source.getPath()) != 0)
			throw new Exception("could not compile " + source);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		JarOutputStream jar = new JarOutputStream(bytes);
		for (File cls : dir.listFiles()) {
			JarEntry entry = new JarEntry(cls.getName());
			entry.setTime(source.lastModified());
			jar.putNextEntry(entry);
			jar.write(Files.readAllBytes(cls.toPath()));
			cls.delete();
		}
		jar.close();
		dir.delete();
		return bytes.toByteArray();
	}
}
