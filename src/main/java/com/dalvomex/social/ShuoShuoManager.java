/*
 * Turns the blocking calls of ShuoShuoService into asynchronous operations for creating, reading,
 * listing, deleting and downloading shuoshuos and their photos. Each public method either
 * delegates to an overload or queues a Runnable that calls the service, converts the returned JSON
 * into entity objects, and hands the result or the caught HermsException to the caller's handler
 * through postResponse with the shared main Handler. Uploads and photo downloads run on a private
 * three-thread pool, while queries and deletes run on the worker executor passed to the
 * constructor. Overloads without a Constraint pass null, which the service replaces with
 * Constraint.defaultConstraint().
 */
package com.dalvomex.social;

import android.os.Handler;

import com.dalvomex.im.DataHandler;
import com.dalvomex.im.DataListHandler;
import com.dalvomex.social.entity.Comment;
import com.dalvomex.social.entity.Constraint;
import com.dalvomex.social.entity.ShuoShuo;
import com.dalvomex.social.thirdparty.internal.PoetUtils;
import com.dalvomex.social.thirdparty.internal.ProgressCallback;
import com.dalvomex.social.thirdparty.internal.Triple;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShuoShuoManager extends Manager {

    /**
     * Does the HTTP work; it is built by the constructor and used from pool threads.
     */
    private ShuoShuoService service;

    /**
     * Passed to every postResponse call, so results and errors are delivered through this Handler
     * rather than directly on the pool thread.
     */
    private Handler mainHandler;

    /**
     * Shared executor supplied by the caller; it runs the JSON queries and the delete.
     */
    private ExecutorService worker;

    /**
     * Created here with three fixed threads and used only for the multipart create and the photo
     * download, which keeps those transfers off the worker executor.
     */
    private ExecutorService fileService = Executors.newFixedThreadPool(3);

    /**
     * connectTimeout is given to the service, which applies it in milliseconds as both the connect
     * and the read timeout of its OkHttp client.
     */
    ShuoShuoManager(String baseUrl, Handler handler, ExecutorService worker, long connectTimeout) {
	this.service = new ShuoShuoService(baseUrl, connectTimeout);
	this.mainHandler = handler;
	this.worker = worker;
    }

    /**
     * 创建或更新说说
     */
    public void createOrUpdateShuoShuo(final ShuoShuo shuoShuo, final DataHandler<String> dataHandler) {
	// Runs on fileService because createShuoShuo may send file contents in a multipart body.
	fileService.execute(new Runnable() {
	    public void run() {
		try {
		    JSONObject jsonObject = service.createShuoShuo(shuoShuo);
		    // optString yields an empty string when the response lacks objectId, so the handler
		    // can receive "" with no error.
		    String objectId = jsonObject.optString("objectId");
		    dataHandler.postResponse(mainHandler, objectId, null);
		} catch (HermsException e) {
		    dataHandler.postResponse(mainHandler, null, e);
		}
	    };
	});
    }

    /**
     * 获取说说详情
     */
    public void getShuoShuo(final String objectId, final DataHandler<ShuoShuo> dataHandler) {
	worker.execute(new Runnable() {
	    public void run() {
		try {
		    JSONObject jsonObject = service.getShuoShuo(objectId);
		    checkSingleResult(jsonObject);
		    dataHandler.postResponse(mainHandler, ShuoShuo.fromJSONObject(jsonObject), null);
		} catch (HermsException e) {
		    dataHandler.postResponse(mainHandler, null, e);
		}
	    }
	});
    }

    /**
     * black and zan are forwarded unchanged as request fields; a null constraint makes the service
     * send the default page, sort and asc values.
     */
    public void getShuoShuoList(final String userId, final Constraint constraint, final boolean black,
	    final boolean zan, final DataListHandler<ShuoShuo> dataHandler) {
	worker.execute(new Runnable() {
	    public void run() {
		try {
		    JSONObject jsonObject = service.getShuoShuoList(userId, constraint, black, zan);
		    // Unlike getNearbyShuoShuos, the extracted array goes straight to conversion without
		    // checkMultiResult.
		    JSONArray jsonArray = getJSONArrayResult(jsonObject);
		    dataHandler.postResponse(mainHandler, ShuoShuo.fromJSONArray(jsonArray), null);
		} catch (HermsException e) {
		    dataHandler.postResponse(mainHandler, null, e);
		}
	    }
	});
    }

    public void getShuoShuoList(final String userId, final boolean black, final boolean zan,
	    final DataListHandler<ShuoShuo> dataHandler) {
	// Same as the five-argument form with a null constraint.
	getShuoShuoList(userId, null, black, zan, dataHandler);
    }

    /**
     * 获取相册图片列表
     */
    public void getPhotoList(final String userId, final String shuoshuoId, final DataListHandler<String> dataHandler) {
	// The service already returns a JSONArray here, so no getJSONArrayResult step is needed before
	// converting it to strings.
	worker.execute(new Runnable() {
	    public void run() {
		try {
		    JSONArray jsonArray = service.getPhotoList(userId, shuoshuoId);
		    ArrayList<String> list;
		    // The JSONException is rewrapped as a HermsException so that it falls into the outer
		    // catch and reaches the handler like any other failure.
		    try {
			list = PoetUtils.convertJSONArrayToStringList(jsonArray);
		    } catch (JSONException e) {
			throw new HermsException(e);
		    }
		    dataHandler.postResponse(mainHandler, list, null);
		} catch (HermsException e) {
		    dataHandler.postResponse(mainHandler, null, e);
		}
	    }
	});
    }

    /**
     * 下载相册照片
     *
     * @param targetFilePath
     *            保存文件的路径
     */
    public void downloadPhoto(final String userId, final String shuoshuoId, final String fileName,
	    final String targetFilePath, final DataHandler<Void> handler) {
	// Same download with no progress callback.
	downloadPhoto(userId, shuoshuoId, fileName, targetFilePath, handler, null);
    }

    public void downloadPhoto(final String userId, final String shuoshuoId, final String fileName,
	    final String targetFilePath, final DataHandler<Void> dataHandler,
	    final ProgressCallback progressCallback) {
	// Runs on fileService alongside uploads; the file is written at targetFilePath by the service
	// before the handler is called.
	fileService.execute(new Runnable() {
	    public void run() {
		try {
		    // progressCallback is passed to the service as is, not wrapped with mainHandler, so it
		    // is not routed through the main Handler.
		    service.downloadPhoto(userId, shuoshuoId, fileName, targetFilePath, progressCallback);
		    // Success carries no data, so both arguments are null and callers tell success from
		    // failure only by the error argument.
		    dataHandler.postResponse(mainHandler, null, null);
		} catch (HermsException e) {
		    dataHandler.postResponse(mainHandler, null, e);
		}
	    }
	});
    }

    /**
     * 删除说说
     */
    public void deleteShuoShuo(final String userId, final String shuoshuoId, final DataHandler<Void> dataHandler) {
	// Only shuoshuoId reaches the service; success is reported as null data and a null error.
	worker.execute(new Runnable() {
	    public void run() {
		try {
		    service.deleteShuoShuo(shuoshuoId);
		    dataHandler.postResponse(mainHandler, null, null);
		} catch (HermsException e) {
		    dataHandler.postResponse(mainHandler, null, e);
		}
	    }
	});
    }

    /**
     * longitude and latitude are validated by the service's checkLocation; tags may be null, in
     * which case no tags field is sent.
     */
    public void getNearbyShuoShuos(final double longitude, final double latitude, final long distance,
	    final JSONObject tags, final DataListHandler<ShuoShuo> dataHandler) {
	worker.execute(new Runnable() {
	    public void run() {
		try {
		    JSONObject jsonObject = service.getNearByShuoshuos(longitude, latitude, distance, tags);
		    JSONArray jsonArray = getJSONArrayResult(jsonObject);
		    // checkMultiResult runs after extraction, so any exception it raises comes before
		    // conversion and reaches the handler instead of a list.
		    checkMultiResult(jsonArray);
		    dataHandler.postResponse(mainHandler, ShuoShuo.fromJSONArray(jsonArray), null);
		} catch (HermsException e) {
		    dataHandler.postResponse(mainHandler, null, e);
		}
	    }
	});
    }

    public void getLatestShuoShuos(final DataListHandler<ShuoShuo> dataHandler) {
	// Same query with a null constraint, which the service replaces with the default one.
	getLatestShuoShuos(null, dataHandler);
    }

    /**
     * The service omits pageId and sort when they are zero and always sends asc.
     */
    public void getLatestShuoShuos(final Constraint constraint, final DataListHandler<ShuoShuo> dataHandler) {
	worker.execute(new Runnable() {
	    public void run() {
		try {
		    JSONObject jsonObject = service.getLatestShuoShuo(constraint);
		    JSONArray jsonArray = getJSONArrayResult(jsonObject);
		    dataHandler.postResponse(mainHandler, ShuoShuo.fromJSONArray(jsonArray), null);
		} catch (HermsException e) {
		    dataHandler.postResponse(mainHandler, null, e);
		}
	    }
	});
    }

    public void getFriendCircleShuoShuos(String userId, final DataHandler<Triple<List<ShuoShuo>, List<Comment>, List<Comment>>> dataHandler) {
	// Same request with a null constraint, so the service uses Constraint.defaultConstraint().
	getFriendCircleShuoShuos(userId, null, dataHandler);
    }
    
    /**
     * The response is one JSONObject holding the shuoshuo array plus optional "comments" and
     * "zans" objects, each mapping keys to arrays of comments; these are flattened into two lists.
     */
    public void getFriendCircleShuoShuos(final String userId, final Constraint constraint, final DataHandler<Triple<List<ShuoShuo>, List<Comment>, List<Comment>>> dataHandler) {
	worker.execute(new Runnable() {
	    public void run() {
		try {
		    JSONObject result = service.getFriendCycleShuoShuo(userId, constraint);
		    List<ShuoShuo> shuoShuos = ShuoShuo.fromJSONArray(getJSONArrayResult(result));
		    List<Comment> comments = new ArrayList<Comment>();
		    List<Comment> zans = new ArrayList<Comment>();
		    // Missing or non-object "comments" leaves the list empty rather than null, and the
		    // same holds for "zans" below.
		    JSONObject tmpComments = result.optJSONObject("comments");
		    List<Comment> tmpCommentList;
		    if (tmpComments != null) {
			// Arrays from all keys are concatenated in the order the key iterator returns them;
			// for example {"a":[c1,c2],"b":[c3]} gives three comments. Keys whose value is not an
			// array, or whose conversion returns null, add nothing.
			Iterator<String> it = tmpComments.keys();
			JSONArray array;
			while(it.hasNext()){
			    array = tmpComments.optJSONArray(it.next());
			    if (array == null) continue;
			    tmpCommentList = Comment.fromJSONArray(array);
			    if (tmpCommentList != null) comments.addAll(tmpCommentList);
			}
		    }
		    JSONObject tmpZans = result.optJSONObject("zans");
		    if (tmpZans != null) {
			Iterator<String> it = tmpZans.keys();
			JSONArray array;
			while(it.hasNext()){
			    array = tmpZans.optJSONArray(it.next());
			    if (array == null) continue;
			    tmpCommentList = Comment.fromJSONArray(array);
			    if (tmpCommentList != null) zans.addAll(tmpCommentList);
			}
		    }
		    // Triple order is shuoshuos first, then comments, then zans, and callers must read it
		    // in that order.
		    dataHandler.postResponse(mainHandler, new Triple<List<ShuoShuo>, List<Comment>, List<Comment>>(shuoShuos, comments, zans), null);
		} catch (HermsException e) {
		    dataHandler.postResponse(mainHandler, null, e);
		}
	    }
	});
    }
}
