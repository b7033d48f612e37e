/*
 * Keeps each app's files under its own subfolder of a temporary directory and answers the file
 * requests that SdkRestService passes on, choosing the action from the first path segment and the
 * HTTP method. Every remote path goes through resolve, which makes it canonical and rejects any
 * result outside the app folder, and existing adds a 404 when nothing is there. Content types
 * given on upload sit in a map keyed by the file's canonical path, which copyTree and deleteTree
 * keep in step with the disk, and metadata reads them back with size, MD5 hash and UTC times.
 * Since route is synchronized, requests on one instance run one at a time.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.nio.file.attribute.BasicFileAttributes;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * Stand-in for the SDK's private-file service: each app's files, kept in a temp folder of its own.
 * Upload (with overwrite or not), make folder, metadata (with paged children), download, delete, move,
 * copy, their batch forms, and usage.
 */
public class PrivateFileService {
    private final File root;
    private final Map<String, String> contentTypes = new HashMap<String, String>();

    PrivateFileService() {
        try {
            root = Files.createTempDirectory("sdk-private-files").toFile();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        root.deleteOnExit();
    }

    synchronized Object route(HttpExchange exchange, String appId, String path, byte[] body)
            throws IOException, JSONException, SdkRestService.ApiError {
        String method = exchange.getRequestMethod();
        int slash = path.indexOf('/');
        String action = slash < 0 ? path : path.substring(0, slash);
        String remote = slash < 0 ? "/" : path.substring(slash);
        File appRoot = new File(root, appId);
        appRoot.mkdirs();
        if (action.equals("content") && method.equals("PUT")) {
            File file = resolve(appRoot, remote);
            boolean overwrite = !"false".equals(SdkRestService.query(exchange).get("overwrite"));
            if (file.isDirectory() || (file.exists() && !overwrite)) {
                throw new SdkRestService.ApiError(409, 409, remote + " exists");
            }
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), body);
            String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
            contentTypes.put(file.getPath(), contentType == null ? "application/octet-stream" : contentType);
            return metadata(appRoot, file);
        }
        if (action.equals("content") && method.equals("GET")) {
            return Files.readAllBytes(existing(appRoot, remote, false).toPath());
        }
        if (action.equals("folder") && method.equals("POST")) {
            File folder = resolve(appRoot, remote);
            if (folder.exists()) {
                throw new SdkRestService.ApiError(409, 409, remote + " exists");
            }
            folder.mkdirs();
            return metadata(appRoot, folder);
        }
        if (action.equals("metadata") && method.equals("GET")) {
            File file = existing(appRoot, remote, true);
            JSONObject metadata = metadata(appRoot, file);
            Map<String, String> query = SdkRestService.query(exchange);
            if (file.isDirectory() && "true".equals(query.get("list"))) {
                File[] children = file.listFiles();
                Arrays.sort(children);
                int offset = Integer.parseInt(query.containsKey("offset") ? query.get("offset") : "0");
                int limit = Integer.parseInt(query.containsKey("limit") ? query.get("limit") : "200");
                JSONArray contents = new JSONArray();
                for (int i = offset; i < children.length && i < offset + limit; i++) {
                    contents.put(metadata(appRoot, children[i]));
                }
                metadata.put("contents", contents);
            }
            return metadata;
        }
        if (action.equals("entry") && method.equals("DELETE")) {
            return delete(appRoot, remote);
        }
        if (action.equals("usage") && method.equals("GET")) {
            long[] usage = new long[2];
            count(appRoot, usage);
            return new JSONObject().put("files", usage[0]).put("bytes", usage[1]);
        }
        if (method.equals("POST") && (action.equals("move") || action.equals("copy"))) {
            JSONObject entry = new JSONObject(new String(body, "UTF-8"));
            return transfer(appRoot, action.equals("move"), entry, entry.optBoolean("overwrite"));
        }
        if (method.equals("POST") && action.equals("batch")) {
            JSONObject request = new JSONObject(new String(body, "UTF-8"));
            JSONArray results = new JSONArray();
            if (remote.equals("/delete")) {
                JSONArray paths = request.getJSONArray("paths");
                for (int i = 0; i < paths.length(); i++) {
                    results.put(delete(appRoot, paths.getString(i)));
                }
            } else if (remote.equals("/move") || remote.equals("/copy")) {
                JSONArray entries = request.getJSONArray("entries");
                for (int i = 0; i < entries.length(); i++) {
                    results.put(transfer(appRoot, remote.equals("/move"), entries.getJSONObject(i), false));
                }
            } else {
                throw new SdkRestService.ApiError(404, 404, "no such path");
            }
            return new JSONObject().put("results", results);
        }
        throw new SdkRestService.ApiError(404, 404, "no such path");
    }

    private JSONObject delete(File appRoot, String remote) throws IOException, JSONException, SdkRestService.ApiError {
        File file = existing(appRoot, remote, false);
        JSONObject metadata = metadata(appRoot, file);
        deleteTree(file);
        return metadata.put("is_deleted", true);
    }

    private JSONObject transfer(File appRoot, boolean move, JSONObject entry, boolean overwrite)
            throws IOException, JSONException, SdkRestService.ApiError {
        File from = existing(appRoot, entry.getString("from"), false);
        File to = resolve(appRoot, entry.getString("to"));
        if (to.exists()) {
            if (!overwrite) {
                throw new SdkRestService.ApiError(409, 409, entry.getString("to") + " exists");
            }
            deleteTree(to);
        }
        to.getParentFile().mkdirs();
        copyTree(from, to);
        if (move) {
            deleteTree(from);
        }
        return metadata(appRoot, to);
    }

    private File resolve(File appRoot, String remote) throws IOException, SdkRestService.ApiError {
        File file = new File(appRoot, remote).getCanonicalFile();
        if (!file.getPath().startsWith(appRoot.getCanonicalPath() + File.separator)) {
            throw new SdkRestService.ApiError(400, 400, "bad path " + remote);
        }
        return file;
    }

    private File existing(File appRoot, String remote, boolean rootAllowed) throws IOException, SdkRestService.ApiError {
        File file = rootAllowed && remote.equals("/") ? appRoot.getCanonicalFile() : resolve(appRoot, remote);
        if (!file.exists()) {
            throw new SdkRestService.ApiError(404, 404, "no file at " + remote);
        }
        return file;
    }

    private JSONObject metadata(File appRoot, File file) throws IOException, JSONException {
        String path = file.getPath().substring(appRoot.getCanonicalPath().length()).replace(File.separatorChar, '/');
        BasicFileAttributes attributes = Files.readAttributes(file.toPath(), BasicFileAttributes.class);
        JSONObject metadata = new JSONObject()
                .put("path", path.isEmpty() ? "/" : path)
                .put("is_dir", file.isDirectory())
                .put("createdAt", time(attributes.creationTime().toMillis()))
                .put("updatedAt", time(file.lastModified()));
        if (file.isFile()) {
            String type = contentTypes.get(file.getPath());
            metadata.put("bytes", file.length())
                    .put("size", file.length() + " B")
                    .put("hash", md5(file))
                    .put("Content-Type", type == null ? "application/octet-stream" : type);
        }
        return metadata;
    }

    private static String time(long millis) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(millis));
    }

    private static String md5(File file) throws IOException {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(Files.readAllBytes(file.toPath()));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void count(File folder, long[] usage) {
        for (File child : folder.listFiles()) {
            if (child.isDirectory()) {
                count(child, usage);
            } else {
                usage[0]++;
                usage[1] += child.length();
            }
        }
    }

    private void copyTree(File from, File to) throws IOException {
        if (from.isDirectory()) {
            to.mkdirs();
            for (File child : from.listFiles()) {
                copyTree(child, new File(to, child.getName()));
            }
        } else {
            Files.copy(from.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
            String type = contentTypes.get(from.getPath());
            if (type != null) {
                contentTypes.put(to.getPath(), type);
            }
        }
    }

    private void deleteTree(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteTree(child);
            }
        }
        contentTypes.remove(file.getPath());
        file.delete();
    }
}
