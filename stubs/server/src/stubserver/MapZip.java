package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The map package the stand-in server hands out (MapDownload), built from the readable map data in
 * stubs/server/data/map/: every entry lies under <cityId>/<buildingId>/ (ids from Building.csv) and
 * holds the data files as they are, the beacon file as <buildingId>_Beacon.csv, and
 * <buildingId>_POI.db, an SQLite database with table POI (PoiItem's columns) made from Places.csv
 * and Floors.csv.
 */
public final class MapZip {

    private static final String[] FILES = {"Building.csv", "Floors.csv", "Places.csv", "Connectors.csv", "RenderingScheme.csv"};

    private MapZip() {
    }

    /**
     * Changes whenever a data file changes: a digest of the files' names and contents.
     */
    static String fileId(File dataDir) throws IOException {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-1");
            File[] files = dataDir.listFiles();
            Arrays.sort(files);
            for (File f : files) {
                digest.update(f.getName().getBytes(StandardCharsets.UTF_8));
                digest.update(Files.readAllBytes(f.toPath()));
            }
            StringBuilder id = new StringBuilder("map-");
            for (byte b : Arrays.copyOf(digest.digest(), 8)) {
                id.append(String.format("%02x", b));
            }
            return id.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    static byte[] zip(File dataDir) throws IOException, SQLException {
        String[] building = rows(new File(dataDir, "Building.csv")).get(0);
        String buildingId = building[0];
        String prefix = building[1] + "/" + buildingId + "/";
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (String name : FILES) {
                put(zip, prefix + name, Files.readAllBytes(new File(dataDir, name).toPath()));
            }
            put(zip, prefix + buildingId + "_Beacon.csv", Files.readAllBytes(new File(dataDir, "Beacons.csv").toPath()));
            put(zip, prefix + buildingId + "_POI.db", poiDatabase(dataDir, buildingId));
        }
        return bytes.toByteArray();
    }

    private static void put(ZipOutputStream zip, String name, byte[] content) throws IOException {
        zip.putNextEntry(new ZipEntry(name));
        zip.write(content);
        zip.closeEntry();
    }

    private static byte[] poiDatabase(File dataDir, String buildingId) throws IOException, SQLException {
        List<String[]> floors = rows(new File(dataDir, "Floors.csv"));
        File db = File.createTempFile("poi", ".db");
        try {
            // The driver is used directly: DriverManager only hands out drivers of the caller's
            // class loader, and tests load the server apart from Robolectric's sandbox.
            try (Connection c = new org.sqlite.JDBC().connect("jdbc:sqlite:" + db.getPath(), new Properties())) {
                try (Statement s = c.createStatement()) {
                    s.execute("CREATE TABLE POI (GEO_ID TEXT, POI_ID TEXT, BUILDING_ID TEXT, FLOOR_ID TEXT, NAME_EN TEXT,"
                            + " NAME_CHS TEXT, NAME_TC TEXT, CATEGORY_ID INTEGER, COLOR INTEGER, FLOOR_INDEX INTEGER,"
                            + " FLOOR_NAME TEXT, LABEL_X REAL, LABEL_Y REAL, LAYER INTEGER)");
                }
                try (PreparedStatement insert = c.prepareStatement("INSERT INTO POI VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)")) {
                    // Places.csv: poi_id, floor, layer, category_id, color, name_en, name_tc, name_chs,
                    // xmin, ymin, xmax, ymax, label_x, label_y
                    for (String[] p : rows(new File(dataDir, "Places.csv"))) {
                        insert.setString(1, "G_" + p[0]);
                        insert.setString(2, p[0]);
                        insert.setString(3, buildingId);
                        insert.setString(4, buildingId + "_" + p[1]);
                        insert.setString(5, p[5]);
                        insert.setString(6, p[7]);
                        insert.setString(7, p[6]);
                        insert.setInt(8, Integer.parseInt(p[3]));
                        insert.setInt(9, 0xFF000000 | Integer.parseInt(p[4].substring(1), 16));
                        insert.setInt(10, Integer.parseInt(p[1]));
                        insert.setString(11, floorName(floors, p[1]));
                        insert.setDouble(12, Double.parseDouble(p[12]));
                        insert.setDouble(13, Double.parseDouble(p[13]));
                        insert.setInt(14, Integer.parseInt(p[2]));
                        insert.executeUpdate();
                    }
                }
            }
            return Files.readAllBytes(db.toPath());
        } finally {
            db.delete();
        }
    }

    private static String floorName(List<String[]> floors, String floor) {
        for (String[] f : floors) {
            if (f[0].equals(floor)) {
                return f[1];
            }
        }
        return "";
    }

    /**
     * The lines after the header, split at commas.
     */
    private static List<String[]> rows(File file) throws IOException {
        List<String[]> rows = new ArrayList<>();
        List<String> lines = Files.readAllLines(file.toPath(), StandardCharsets.UTF_8);
        for (String line : lines.subList(1, lines.size())) {
            if (!line.trim().isEmpty()) {
                rows.add(line.split(",", -1));
            }
        }
        return rows;
    }
}
