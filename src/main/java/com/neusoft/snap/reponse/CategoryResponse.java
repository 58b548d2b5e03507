/*
 * Parses a folder listing reply into one list of FileVO items, folders first and then files.
 * parseJson lets Response read the common fields, then walks the dir array and then the file
 * array, tagging each entry with file type dir or file. Callers read the result through
 * getmFileVOs after parsing.
 */
package com.neusoft.snap.reponse;

import com.neusoft.nmaf.network.http.Response;
import com.neusoft.snap.utils.MyJsonUtils;
import com.neusoft.snap.vo.FileVO;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CategoryResponse extends Response{
	
	private static final long serialVersionUID = 1L;
	
	private List<FileVO> mFileVOList = null;
	
	@Override
	public void parseJson(JSONObject obj) {
		super.parseJson(obj);
		// The list is replaced on every parse, so after parseJson it is empty rather than null,
		// even when parsing fails.
		mFileVOList = new ArrayList<FileVO>();
		try {
			/*1.文件夹*/
			JSONArray mJsonArray = obj.getJSONArray("dir");
			int arrayLength = mJsonArray.length();
			FileVO mFileVO = null;
			JSONObject mObject = null;
			for(int i =0 ; i<arrayLength ; i++){
				mFileVO = new FileVO();
				mObject = (JSONObject) mJsonArray.get(i);
				mFileVO.setFileType("dir");
				// getString throws JSONException when a key is missing, so every field here is
				// required except creator, which is read through MyJsonUtils, and creatorName,
				// which is set only when present.
				mFileVO.setFileAmount(mObject.getString("fileAmount"));
				mFileVO.setId(mObject.getString("id"));
				mFileVO.setName(mObject.getString("name"));
				mFileVO.setOrderNumber(mObject.getString("orderNumber"));
				mFileVO.setOwner(mObject.getString("owner"));
				mFileVO.setCreator(MyJsonUtils.getString(mObject, "creator"));
				mFileVO.setParent(mObject.getString("parent"));
				if (mObject.has("creatorName")) {
					mFileVO.setCreatorName(mObject.getString("creatorName"));
				}
				mFileVOList.add(mFileVO);
			}
			
			/*2.文件*/
			mJsonArray = obj.getJSONArray("file");
			arrayLength = mJsonArray.length();
			for(int j = 0 ;j<arrayLength ; j++){
				mFileVO = new FileVO();
				mObject = (JSONObject) mJsonArray.get(j);
				mFileVO.setFileType("file");
				mFileVO.setCompressed(mObject.getString("compressed"));
				mFileVO.setDescription(mObject.getString("description"));
				mFileVO.setId(mObject.getString("id"));
				mFileVO.setUid(mObject.getString("uid"));
				mFileVO.setName(mObject.getString("name"));
				mFileVO.setOwner(mObject.getString("owner"));
				mFileVO.setPath(mObject.getString("path"));
				mFileVO.setPreview(mObject.getString("preview"));
				mFileVO.setPublisherName(mObject.getString("publisherName"));
				mFileVO.setSizeInBytes(mObject.getString("sizeInBytes"));
				mFileVO.setType(mObject.getString("type"));
				mFileVO.setUid(mObject.getString("uid"));
				mFileVO.setUploadTime(mObject.getString("uploadTime"));
				mFileVO.setIsImage(mObject.getString("isImage"));
				mFileVOList.add(mFileVO);
			}
			
		} catch (JSONException e) {
			// A missing key or array stops parsing at that point and keeps the entries added so
			// far; for example, a bad third file entry leaves all folders and the first two files
			// in the list.
			e.printStackTrace();
		}
		
	}

	public List<FileVO> getmFileVOs() {
		return mFileVOList;
	}

	public void setmFileVOs(List<FileVO> mFileVOs) {
		this.mFileVOList = mFileVOs;
	}
	
}
