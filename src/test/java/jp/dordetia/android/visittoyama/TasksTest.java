package jp.dordetia.android.visittoyama;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import jp.dordetia.android.visittoyama.parser.MagazineListParser;
import jp.dordetia.android.visittoyama.task.DeleteFilesExceptZippedFiles;
import jp.dordetia.android.visittoyama.task.DeleteFilesTask;
import jp.dordetia.android.visittoyama.task.DeleteZippedFileTask;
import jp.dordetia.android.visittoyama.task.ExtractZippedFileTask;
import jp.dordetia.android.visittoyama.task.UnzipMapDataTask;
import jp.dordetia.android.visittoyama.task.UrlParseTask;
import jp.dordetia.android.visittoyama.util.FileUtil;
import jp.dordetia.android.visittoyama.util.HttpUtils;
import jp.dordetia.android.visittoyama.util.UrlGenerator;
import jp.dordetia.android.visittoyama.vo.ZipFileInformationVo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The tasks and HTTP helpers that no screen calls yet, against the API stand-in and the sample guidebook. */
@RunWith(RobolectricTestRunner.class)
public class TasksTest {

    private static final String[] IDS = {Guidebook.ID, "9784000000002"};

    private final Application app = RuntimeEnvironment.getApplication();

    /** Runs the main looper while the task works until it has told its listener. */
    private static void await(List<?> told) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (told.isEmpty()) {
            assertTrue("the task did not finish", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** Runs the zip-deleting task until it has told its listener; returns what it told. */
    private static boolean deleteZips(DeleteZippedFileTask task) throws InterruptedException {
        List<Boolean> told = new ArrayList<>();
        task.setListener(new DeleteZippedFileTask.TaskListener() {
            public void onStart() {
            }

            public void onFinish(boolean isSuccess) {
                told.add(isSuccess);
            }
        });
        task.execute();
        await(told);
        return told.get(0);
    }

    /** Downloads the guidebooks' zips from the stand-in into the external folder, as the download does. */
    private File[] downloadZips() throws Exception {
        File[] zips = new File[IDS.length];
        for (int i = 0; i < IDS.length; i++) {
            zips[i] = new File(app.getExternalFilesDir(null), IDS[i] + ".zip");
            try (InputStream in = new URL(UrlGenerator.getApiHost() + "files/" + IDS[i] + ".zip").openStream()) {
                Files.copy(in, zips[i].toPath());
            }
        }
        return zips;
    }

    @Test
    public void urlParseTaskHandsOnTheUrlOfTheAnswer() throws Exception {
        Locale.setDefault(Locale.ENGLISH);
        Host.runUntilNext(Robolectric.buildActivity(SplashActivity.class).setup().get());
        assertTrue(FileUtil.getAuthCode(app).length() > 0);

        List<String> told = new ArrayList<>();
        new UrlParseTask(app, Guidebook.ID, UrlGenerator.getDownload(), told::add).execute();
        await(told);
        assertEquals("https://api.example/toyama/files/" + Guidebook.ID + ".zip", told.get(0));

        // A guidebook the server does not have: no Url.
        told.clear();
        new UrlParseTask(app, "9784000000009", UrlGenerator.getDownload(), told::add).execute();
        await(told);
        assertNull(told.get(0));
    }

    @Test
    public void formValuesReachTheServerAsTheyAre() throws Exception {
        // A user id in base64 form, with '+', '/' and '='.
        String user = "u+" + System.nanoTime() + "/=";
        try (OutputStream auth = app.openFileOutput("auth", Context.MODE_PRIVATE)) {
            auth.write(user.getBytes());
        }
        List<String> told = new ArrayList<>();
        new UrlParseTask(app, Guidebook.ID, UrlGenerator.getDownload(), told::add).execute();
        await(told);
        assertEquals(Guidebook.ID, new MagazineListParser(app).parse().get(0).getPublishId());

        String saved = HttpUtils.getFile(app, UrlGenerator.getUserMagazineList(), Map.of("Code", user),
                FileUtil.getPublishImageDirectory(app), "list.xml", HttpUtils.METHOD_POST);
        assertTrue(new String(Files.readAllBytes(Paths.get(saved))).contains("<isbn_code>" + Guidebook.ID + "</isbn_code>"));
    }

    @Test
    public void extractTaskUnpacksEachZipAndReportsProgress() throws Exception {
        List<ZipFileInformationVo> infos = new ArrayList<>();
        List<String> expected = new ArrayList<>(List.of("start"));
        for (File zip : downloadZips()) {
            ZipFileInformationVo info = FileUtil.getZipFileInformation(zip);
            infos.add(info);
            expected.add("zip " + infos.size() + " of 2, " + info.getCount() + " entries");
            try (ZipFile entries = new ZipFile(zip)) {
                long files = entries.stream().filter(e -> !e.isDirectory()).count();
                for (int i = 1; i <= files; i++) {
                    expected.add("file " + i);
                }
            }
        }
        expected.add("finish true");

        List<String> told = new ArrayList<>();
        List<String> finished = new ArrayList<>();
        ExtractZippedFileTask task = new ExtractZippedFileTask(infos, FileUtil.getUnzipDirectoryPath(app), app);
        task.setListener(new ExtractZippedFileTask.TaskListener() {
            public void onStart() {
                told.add("start");
            }

            public void changeTargetFile(int entryCount, int extractedCount, int targetCount) {
                told.add("zip " + extractedCount + " of " + targetCount + ", " + entryCount + " entries");
            }

            public void onProgress(int count) {
                told.add("file " + count);
            }

            public void onCancel() {
                told.add("cancel");
            }

            public void onFinish(boolean isSuccess) {
                told.add("finish " + isSuccess);
                finished.add("");
            }
        });
        task.execute();
        await(finished);
        assertEquals(expected, told);
        for (String id : IDS) {
            assertTrue(new File(app.getFilesDir(), id + "/spot.sqlite").isFile());
            assertFalse(new File(app.getExternalFilesDir(null), id + "/spot.sqlite").exists());
            assertTrue(new File(FileUtil.getWorkingDirectoryPath(app, id), "info/index.html").isFile());
        }
    }

    @Test
    public void deleteTasksRemoveTheUnpackedFoldersButNotTheAuthFileThenEveryZip() throws Exception {
        Guidebook.install(app);
        downloadZips();
        try (OutputStream auth = app.openFileOutput("auth", Context.MODE_PRIVATE)) {
            auth.write("user".getBytes());
        }
        File ext = app.getExternalFilesDir(null);

        List<Boolean> told = new ArrayList<>();
        DeleteFilesExceptZippedFiles files = new DeleteFilesExceptZippedFiles(app);
        files.setListener(new DeleteFilesExceptZippedFiles.TaskListener() {
            public void onStart() {
            }

            public void onFinish(boolean isSuccess) {
                told.add(isSuccess);
            }
        });
        files.execute();
        await(told);
        assertTrue(told.get(0));
        assertFalse(new File(app.getFilesDir(), Guidebook.ID).exists());
        String[] left = ext.list();
        Arrays.sort(left);
        assertArrayEquals(new String[] {IDS[0] + ".zip", IDS[1] + ".zip"}, left);
        assertEquals("user", FileUtil.getAuthCode(app));

        assertTrue(deleteZips(new DeleteZippedFileTask(app)));
        assertArrayEquals(new String[0], ext.list());
        assertEquals("user", FileUtil.getAuthCode(app));
    }

    @Test
    public void httpUtilsPostsJsonAndSavesACoverImage() throws Exception {
        assertEquals("<?xml version=\"1.0\" encoding=\"UTF-8\"?><magazines></magazines>",
                HttpUtils.getResponseBodyForJson(UrlGenerator.getUserMagazineList(), "{\"Code\":\"\"}",
                        HttpUtils.METHOD_POST));

        String dir = FileUtil.getPublishImageDirectory(app);
        String cover = "L" + Guidebook.ID + ".jpg";
        String saved = HttpUtils.getFile(app, UrlGenerator.getMagazineImage() + cover, null, dir, cover,
                HttpUtils.METHOD_GET);
        assertEquals(new File(dir, cover).getAbsolutePath(), saved);
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/data/publish_image", cover)),
                Files.readAllBytes(Paths.get(saved)));

        // A cover the server does not have: nothing saved.
        assertNull(HttpUtils.getFile(app, UrlGenerator.getMagazineImage() + "none.jpg", null, dir, "none.jpg",
                HttpUtils.METHOD_GET));
        assertFalse(new File(dir, "none.jpg").exists());
    }

    @Test
    public void extractTasksPutEntriesWithoutAFolderIntoTheUnpackFolder() throws Exception {
        File zip = new File(app.getExternalFilesDir(null), "root.zip");
        try (ZipOutputStream out = new ZipOutputStream(Files.newOutputStream(zip.toPath()))) {
            for (String name : new String[] {"first.txt", "root/inner.txt", "last.txt"}) {
                out.putNextEntry(new ZipEntry(name));
                out.write(name.getBytes());
            }
        }
        String unzip = FileUtil.getUnzipDirectoryPath(app);
        List<Boolean> told = new ArrayList<>();
        ExtractZippedFileTask extract = new ExtractZippedFileTask(List.of(FileUtil.getZipFileInformation(zip)), unzip, app);
        extract.setListener(new ExtractZippedFileTask.TaskListener() {
            public void onStart() {
            }

            public void changeTargetFile(int entryCount, int extractedCount, int targetCount) {
            }

            public void onProgress(int count) {
            }

            public void onCancel() {
            }

            public void onFinish(boolean isSuccess) {
                told.add(isSuccess);
            }
        });
        extract.execute();
        await(told);
        assertTrue(told.get(0));
        told.clear();
        UnzipMapDataTask unzipTask = new UnzipMapDataTask(FileUtil.getZipFileInformation(zip), unzip + "/root", app, "root");
        unzipTask.setListener(new UnzipMapDataTask.TaskListener() {
            public void onStart(int max) {
            }

            public void onProgress(int count) {
            }

            public void onFinish(boolean result) {
                told.add(result);
            }
        });
        for (String name : new String[] {"first.txt", "root/inner.txt", "last.txt"}) {
            assertTrue(new File(unzip, name).delete());
        }
        unzipTask.execute(zip.getPath(), unzip);
        await(told);
        assertTrue(told.get(0));
        for (String name : new String[] {"first.txt", "root/inner.txt", "last.txt"}) {
            assertEquals(name, new String(Files.readAllBytes(new File(unzip, name).toPath())));
        }
    }

    @Test
    public void deleteTasksForOneGuidebookDeleteOnlyTheZipOfThatId() throws Exception {
        File ext = app.getExternalFilesDir(null);
        File other = new File(ext, "1" + Guidebook.ID + ".zip");
        assertTrue(other.createNewFile());
        assertTrue(deleteZips(new DeleteZippedFileTask(app, Guidebook.ID)));
        List<Boolean> told = new ArrayList<>();
        DeleteFilesTask files = new DeleteFilesTask(app, Guidebook.ID);
        files.setListener(new DeleteFilesTask.TaskListener() {
            public void onStart() {
            }

            public void onFinish(boolean isSuccess) {
                told.add(isSuccess);
            }
        });
        files.execute();
        await(told);
        assertTrue(told.get(0));
        assertTrue(other.exists());

        // The guidebook's own zip goes.
        assertTrue(new File(ext, Guidebook.ID + ".zip").createNewFile());
        assertTrue(deleteZips(new DeleteZippedFileTask(app, Guidebook.ID)));
        assertArrayEquals(new String[] {other.getName()}, ext.list());
    }
}
