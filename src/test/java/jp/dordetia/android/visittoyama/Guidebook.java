package jp.dordetia.android.visittoyama;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.stream.Stream;

import jp.dordetia.android.visittoyama.sqlite.DatabaseHelper;
import jp.dordetia.android.visittoyama.vo.MapDownloadInfoVo;

/**
 * Lays out the stand-in's complete sample guidebook as a finished download leaves it (the spot
 * database in the internal folder, the rest in the external one, the row in tbl_guide_list), so
 * that the screens behind the download can be tried without downloading again.
 */
final class Guidebook {

    static final String ID = "9784000000001";

    private Guidebook() {
    }

    static void install(Context context) throws IOException {
        // Replaced from the packaged asset, so every test starts from the same copy.
        File db = context.getDatabasePath("us.sqlite");
        db.getParentFile().mkdirs();
        Files.copy(Paths.get("src/main/assets/database/us.sqlite"), db.toPath(), StandardCopyOption.REPLACE_EXISTING);
        Path data = Paths.get("stubs/data", ID);
        Path external = context.getExternalFilesDir(null).toPath().resolve(ID);
        try (Stream<Path> files = Files.walk(data)) {
            for (Path file : (Iterable<Path>) files::iterator) {
                // .sqlite files go flat into the internal files folder under the ID; everything
                // else keeps its path below the external folder, e.g. map/1_0_0.png becomes
                // <external>/ID/map/1_0_0.png.
                Path target = file.toString().endsWith(".sqlite")
                        ? new File(context.getFilesDir(), ID + "/" + file.getFileName()).toPath()
                        : external.resolve(data.relativize(file).toString());
                if (Files.isDirectory(file)) {
                    Files.createDirectories(target);
                } else {
                    // A .sqlite target has no folder entry of its own in the walk, so its parent
                    // is created here.
                    Files.createDirectories(target.getParent());
                    Files.copy(file, target, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
        MapDownloadInfoVo vo = new MapDownloadInfoVo();
        vo.setPublishId(ID);
        vo.setPublishName("Toyama City Walk");
        vo.setSeries("City Walk Guides");
        vo.setVersion("1.0");
        // The guidebook is registered only after its files are in place, as a finished download
        // leaves it.
        new DatabaseHelper(context).registPublishData(vo);
    }
}
