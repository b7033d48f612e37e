/*
 * Builds and sends the HTTP requests for shuoshuo endpoints found under the base URL plus
 * "/maxsocial/shuo". Most methods check required arguments with PoetUtils.assertNotNull, put
 * parameters in a JSONBuilder body or the URL, attach HeaderProvider.defaultHeaders and let
 * PoetRestClient perform the call and return the raw JSON. Creating a shuoshuo and downloading a
 * photo use the OkHttpClient directly instead, for a multipart upload and for streaming a body
 * into a file; they set the app id and sign headers by hand. Every method blocks until the
 * response arrives, and ShuoShuoManager runs them on its executors.
 */
package com.dalvomex.social;

import android.webkit.MimeTypeMap;

import com.dalvomex.social.entity.Constraint;
import com.dalvomex.social.entity.ShuoShuo;
import com.dalvomex.social.entity.UploadedFile;
import com.dalvomex.social.thirdparty.internal.JSONBuilder;
import com.dalvomex.social.thirdparty.internal.PoetRequest;
import com.dalvomex.social.thirdparty.internal.PoetResponse;
import com.dalvomex.social.thirdparty.internal.PoetRestClient;
import com.dalvomex.social.thirdparty.internal.PoetUtils;
import com.dalvomex.social.thirdparty.internal.ProgressCallback;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShuoShuoService extends Service {
	
	/**
	 * Base URL placed in front of every "/maxsocial/shuo..." path with String.format.
	 */
	private String server;
	
	/**
	 * Handles every JSON request except the multipart create and the file download.
	 */
	private PoetRestClient restHandler;
	
	/**
	 * Used only by createShuoShuo and downloadPhoto.
	 */
	private OkHttpClient okHttpClient;
	
	public ShuoShuoService(String baseUrl, long connectTimeout) {
		server = baseUrl;
		
		restHandler = new PoetRestClient();
		
        // The same value, in milliseconds, serves as both connect and read timeout.
        okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(connectTimeout, TimeUnit.MILLISECONDS)
                .readTimeout(connectTimeout, TimeUnit.MILLISECONDS).build();
	}
	
	/**
	 * 创建说说
	 */
    public JSONObject createShuoShuo(ShuoShuo shuoshuo) throws HermsException {
        // Sends a multipart form with the required userId, one "file" part per uploaded file, and
        // optional text fields; the new id is read from the returned JSON by the manager.
        PoetUtils.assertNotNull(shuoshuo, "ShuoShuo");
        PoetUtils.assertNotNull(shuoshuo.getUserId(), "userId");
        String url = String.format("%s/maxsocial/shuo", server);
        final MultipartBody.Builder builder = new MultipartBody.Builder()
                .setType(MultipartBody.FORM);
        builder.addFormDataPart("userId", shuoshuo.getUserId());
        // Each file part is named by its index plus extension: a file named "/sdcard/a.jpg" at
        // index 1 becomes "1.jpg" with the MIME type MimeTypeMap gives for "jpg". A name without a
        // dot yields the whole name as the extension.
        if (shuoshuo.getUploadedFiles() != null) {
            for (int i = 0; i < shuoshuo.getUploadedFiles().length; i++) {
                UploadedFile file = shuoshuo.getUploadedFiles()[i];
                String fileName = file.getFileName();
                String extName;
                String realFileName;
                String mimeType;
                // With no file name the part is called "<index>.png", but its MIME type stays null
                // here and becomes application/octet-stream below.
                if (fileName == null) {
                    extName = "png";
                    realFileName = i + "." + extName;
                    mimeType = null;
                } else {
                    extName = fileName.substring(fileName.lastIndexOf(".") + 1);
                    mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extName);
                    realFileName = i + "." + extName;
                }
                
                if (mimeType == null) {
                    mimeType = "application/octet-stream";
                }
                
                // In-memory bytes take priority; otherwise the file name is used as a filesystem
                // path, and a missing file aborts the upload before any request is sent.
                if (file.getData() != null) {
                    builder.addFormDataPart("file", realFileName, RequestBody.create(
                            MediaType.parse(mimeType), file.getData()));
                } else {
                    final File uploadFile = new File(file.getFileName());
					if (!uploadFile.exists()) {
						throw new HermsException(new FileNotFoundException());
					}
                    builder.addFormDataPart("file", realFileName, RequestBody.create(
                            MediaType.parse(mimeType), uploadFile));
                }
            }
        }
        if (shuoshuo.getContent() != null) {
            builder.addFormDataPart("content", shuoshuo.getContent());
        }
        if (shuoshuo.getLink() != null) {
            builder.addFormDataPart("link", shuoshuo.getLink());
        }
        // -1 marks an unset coordinate; latitude and longitude are checked separately, so one can
        // be sent without the other, as their string form.
        if (shuoshuo.getLatitude() != -1) {
            builder.addFormDataPart("latitude", shuoshuo.getLatitude() + "");
        }
        if (shuoshuo.getLongitude() != -1) {
            builder.addFormDataPart("longitude", shuoshuo.getLongitude() + "");
        }
        if (shuoshuo.getTags() != null) {
            builder.addFormDataPart("tags", shuoshuo.getTags().toString());
        }
        if (shuoshuo.getShare() != null) {
            builder.addFormDataPart("share", shuoshuo.getShare().toString());
        }
        // friendCircle is always sent, as "true" or "false".
        builder.addFormDataPart("friendCircle", shuoshuo.isFriendCircle() + "");
        
        // Only the app id and sign headers are added here, built from HeaderProvider instead of
        // defaultHeaders.
        final Request request = new Request.Builder()
                .url(url)
                .addHeader("X-ML-AppId", HeaderProvider.getAppId())
                .addHeader("X-ML-Request-Sign", HeaderProvider.getSign())
                .post(builder.build())
                .build();
        
        ResponseBody responseBody = null;
        // Any Exception thrown in this block, including the HermsException below and JSON parse
        // errors, is rethrown wrapped in a new HermsException by the catch.
        try {
            final Response response = okHttpClient.newCall(request).execute();
            
            // On a non-success status the error body goes to checkErrorMessage first; if that
            // returns normally a generic failure is thrown.
            if (!response.isSuccessful()) {
                if (response.body() != null) {
                    final String json = response.body().string();
                    checkErrorMessage(new JSONObject(json));
                }
                throw new HermsException("Upload failed.");
            }

            responseBody = response.body();
            // The success body is read fully and parsed by PoetResponse into a JSONObject; the
            // finally block closes it.
            return new PoetResponse(responseBody.bytes(), response.code(), null).parseResponse(JSONObject.class);
        } catch (Exception e) {
            throw new HermsException(e);
        } finally {
            if (responseBody != null) {
                responseBody.close();
            }
        }
    }
	
	/**
	 * 获取说说
	 */
	public JSONObject getShuoShuo(String objectId) throws HermsException {
		PoetUtils.assertNotNull(objectId, "objectId");
		// The object id goes into the URL path as given; deleteShuoShuo uses the same path with
		// DELETE.
		String url = String.format("%s/maxsocial/shuo/objectId/%s", server, objectId);
		PoetRequest request = PoetRequest.newBuilder().url(url).get().headers(HeaderProvider.defaultHeaders()).build();
		return restHandler.requestJSONObject(request);
	}

    /**
     * 删除说说
     */
	public JSONObject deleteShuoShuo(String objectId) throws HermsException {
        PoetUtils.assertNotNull(objectId, "objectId");
        String url = String.format("%s/maxsocial/shuo/objectId/%s", server, objectId);
        PoetRequest request = PoetRequest.newBuilder().url(url).delete().headers(HeaderProvider.defaultHeaders()).build();
        return restHandler.requestJSONObject(request);
    }
	
	/**
	 * 获取说说列表
	 */
	public JSONObject getShuoShuoList(
            String userId, Constraint condition, boolean black, boolean zan)
            throws HermsException {
        // A null condition is replaced by Constraint.defaultConstraint(); pageId, sort and asc are
        // then always sent, whereas getLatestShuoShuo drops zero values.
        PoetUtils.assertNotNull(userId, "userId");
        if (condition == null) {
            condition = Constraint.defaultConstraint();
        }
        String url = String.format("%s/maxsocial/shuo/list", server);
        JSONObject json = new JSONBuilder()
        		.putAlways("userId", userId)
        		.putAlways("black", black)
        		.putAlways("zan", zan)
        		.putAlways("pageId", condition.getPage())
        		.putAlways("sort", condition.getSort())
        		.putAlways("asc", condition.isAsc())
        		.build();
        PoetRequest request = PoetRequest.newBuilder().url(url).post(json).headers(HeaderProvider.defaultHeaders()).build();
        return restHandler.requestJSONObject(request);
    }
	
	public JSONArray getPhotoList(String userId, String objectId) throws HermsException {
	    PoetUtils.assertNotNull(userId, "userId");
        PoetUtils.assertNotNull(objectId, "objectId");
        // Both ids are formatted into the query string as given, and the endpoint answers with a
        // JSON array, hence requestJSONArray.
        String url = String.format("%s/maxsocial/shuo/photoslist?userId=%s&objectId=%s", server, userId, objectId);
        PoetRequest request = PoetRequest.newBuilder().url(url).get().headers(HeaderProvider.defaultHeaders()).build();
        return restHandler.requestJSONArray(request);
    }
	
	/**
	 * 下载相册照片
	 */
	public void downloadPhoto(String userId, String objectId, String fileName,
			String targetFilePath, ProgressCallback callback) throws HermsException {
		// Posts userId, objectId and the bare file name as JSON and streams the successful
		// response body into targetFilePath.
		PoetUtils.assertNotNull(userId, "userId");
        PoetUtils.assertNotNull(objectId, "objectId");
        PoetUtils.assertNotNull(fileName, "fileName");
        
        final String file;
        // Only the part after the last "/" is sent; for example "album/2/pic.jpg" becomes
        // "pic.jpg".
        if (fileName.contains("/")) {
            file = fileName.substring(fileName.lastIndexOf("/") + 1);
        } else {
            file = fileName;
        }
        
        final String url = String.format("%s/maxsocial/shuo/download", server);
        final JSONObject json = new JSONBuilder()
                .putAlways("userId", userId)
                .putAlways("objectId", objectId)
                .putAlways("fileName", file)
                .build();
        final RequestBody body = RequestBody.create(MediaType.parse("application/json"), json.toString());
        final Request request = new Request.Builder()
                .url(url)
                .addHeader("X-ML-AppId", HeaderProvider.getAppId())
                .addHeader("X-ML-Request-Sign", HeaderProvider.getSign())
                .post(body)
                .build();
        ResponseBody responseBody = null;
        // As in createShuoShuo, every Exception here, including the HermsException thrown on
        // failure, ends up wrapped in a new HermsException.
        try {
            final Response response = okHttpClient.newCall(request).execute();
            if (!response.isSuccessful()) {
                if (response.body() != null) {
                    responseBody = response.body();
                    final String jsonString = responseBody.string();
                    checkErrorMessage(new JSONObject(jsonString));
                }
                throw new HermsException("Download failed.");
            }
            responseBody = response.body();
            // FileOutputStream replaces any existing file at targetFilePath; contentLength is -1
            // when the server gives no length, and the callback is handed to PoetUtils.pipe.
            PoetUtils.pipe(response.body().byteStream(), new FileOutputStream(targetFilePath),
                    response.body().contentLength(), true, callback);
        } catch (Exception e) {
            throw new HermsException(e);
        } finally {
            if (responseBody != null) {
                responseBody.close();
            }
        }
	}
	
	/**
	 * 删除相册图片
	 */
	public JSONObject deletePhoto(String userId, String objectId) throws HermsException {
	    // Unlike deleteShuoShuo, this DELETE carries a JSON body with userId and objectId instead
	    // of putting the id in the path.
	    PoetUtils.assertNotNull(userId, "userId");
        PoetUtils.assertNotNull(objectId, "objectId");
        String url = String.format("%s/maxsocial/shuo/photosdelete", server);
        JSONObject json = new JSONBuilder()
                .putAlways("userId", userId)
                .putAlways("objectId", objectId)
                .build();
        PoetRequest request = PoetRequest.newBuilder().url(url).delete().body(PoetRequest.Body.from(json))
                .headers(HeaderProvider.defaultHeaders()).build();
        return restHandler.requestJSONObject(request);
	}
	
	public JSONObject getNearByShuoshuos(double longitude, double latitude, long distance, JSONObject tags) throws HermsException {
            // Coordinates pass through checkLocation before any request is built; distance is
            // always sent and tags only when not null.
            checkLocation(longitude, latitude);
            String url = String.format("%s/maxsocial/shuo/near", server);
            JSONObject json = new JSONBuilder()
            		.putAlways("longitude", longitude)
            		.putAlways("latitude", latitude)
            		.putAlways("distance", distance)
            		.putIfNotNull("tags", tags)
            		.build();
            PoetRequest request = PoetRequest.newBuilder().url(url).post(json).headers(HeaderProvider.defaultHeaders()).build();
            return restHandler.requestJSONObject(request);
        }
	
	public JSONObject getLatestShuoShuo(Constraint cstr) throws HermsException {
		String url = String.format("%s/maxsocial/shuo/latest", server);
		// A null constraint becomes the default; pageId and sort are left out when zero, asc is
		// always sent, and tags only when the constraint has them.
		if (cstr == null) cstr = Constraint.defaultConstraint();
		JSONObject json = new JSONBuilder()
				.putIfNotZero("pageId", cstr.getPage())
				.putIfNotZero("sort", cstr.getSort())
				.putAlways("asc", cstr.isAsc())
				.putIfNotNull("tags", cstr.getTags())
				.build();
		PoetRequest request = PoetRequest.newBuilder().url(url).post(json).headers(HeaderProvider.defaultHeaders()).build();
		return restHandler.requestJSONObject(request);
	}
	
	public JSONObject getFriendCycleShuoShuo(String userId, Constraint cstr) throws HermsException {
	    // Paging fields follow the same zero-omitting rules as getLatestShuoShuo, with userId
	    // always added and no tags field.
	    PoetUtils.assertNotNull(userId, "userId");
	    final String url = String.format("%s/maxsocial/shuo/friendCircle", server);
	    if (cstr == null) {
	        cstr = Constraint.defaultConstraint();
	    }
	    final JSONObject json = new JSONBuilder()
	            .putIfNotZero("pageId", cstr.getPage())
	            .putIfNotZero("sort", cstr.getSort())
	            .putAlways("asc", cstr.isAsc())
	            .putAlways("userId", userId)
	            .build();
	    final PoetRequest request = PoetRequest.newBuilder().url(url)
	            .post(json).headers(HeaderProvider.defaultHeaders()).build();
	    return restHandler.requestJSONObject(request);
	}
}
