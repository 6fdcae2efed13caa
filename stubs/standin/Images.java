/*
 * Part of the stand-in backend (see StandInServer): the image server. It stores each uploaded
 * file, answers its URL, and serves it on GET; the compressing upload also keeps a scaled-down
 * copy under "_thumb", the name the app's screens strip to reach the full image.
 * The pictures that seed.json and the app's code name are placeholders of one solid colour each,
 * in the folder images/ beside this file: each is served at its path there, and at its "_thumb" form.
 */
package standin;

import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import javax.imageio.ImageIO;

public class Images {
	static final String BASE = "http://203.0.113.20:10090";
	private final StandInServer server;
	private int next = 1;

	Images(StandInServer server) throws Exception {
		this.server = server;
		Path root = Paths.get(Images.class.getResource("images").toURI());
		try (Stream<Path> files = Files.walk(root)) {
			for (Path file : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
				String path = "/" + root.relativize(file).toString().replace(file.getFileSystem().getSeparator(), "/");
				byte[] data = Files.readAllBytes(file);
				server.serve(path, data);
				server.serve(path.replaceFirst("\\.(\\w+)$", "_thumb.$1"), data);
			}
		}
		server.on("/imageServer/imageServer/saveMultiFile", r -> save(r, false));
		server.on("/imageServer/imageServer/saveMultiFileWithCompress", r -> save(r, true));
	}

	private StandInServer.Upload save(StandInServer.Request r, boolean compress) throws Exception {
		List<String> urls = new ArrayList<String>();
		for (Map.Entry<String, byte[]> file : r.files.entrySet()) {
			String name = r.fileNames.get(file.getKey());
			String ext = name.contains(".") ? name.substring(name.lastIndexOf('.')) : "";
			String path = "/imageServer/upload/" + (next++);
			server.serve(path + ext, file.getValue());
			if (compress) {
				server.serve(path + "_thumb" + ext, thumbnail(file.getValue()));
				path += "_thumb";
			}
			urls.add(BASE + path + ext);
		}
		return new StandInServer.Upload(new JSONObject().put("success", !urls.isEmpty()).put("url", String.join(",", urls)));
	}

	/** The image scaled to at most 200 pixels wide, or the same bytes when they are no image. */
	private static byte[] thumbnail(byte[] data) throws Exception {
		BufferedImage image = ImageIO.read(new ByteArrayInputStream(data));
		if (image == null || image.getWidth() <= 200) {
			return data;
		}
		int height = Math.max(1, image.getHeight() * 200 / image.getWidth());
		BufferedImage small = new BufferedImage(200, height, BufferedImage.TYPE_INT_RGB);
		small.getGraphics().drawImage(image.getScaledInstance(200, height, java.awt.Image.SCALE_SMOOTH), 0, 0, null);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(small, "jpg", out);
		return out.toByteArray();
	}
}
