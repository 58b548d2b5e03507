/*
 * Holds only the table name and column-name constants for the upload task table, with no database
 * access of its own. Each row describes one upload, covering the target, the file and its URL, the
 * request parameters, the file length, progress, current position, state and message, so code that
 * builds SQL for this table must use exactly these strings.
 */
package com.neusoft.snap.db.dao;

public class UploadTaskDao {

   public static final String UPLOAD_TABLE_NAME = "upload_task";
   
   
    public static final String COLUMN_UPLOAD_ID = "id";
    
    public static final String COLUMN_TARGET_ID = "upload_target_id";
    
    public static final String COLUMN_UPLOAD_TASK_ID = "upload_task_id";
    
    public static final String COLUMN_UPLOAD_TYPE = "upload_target_type";
    
    public static final String COLUMN_UPLOAD_FILE_URL = "upload_file_url";
    
    public static final String COLUMN_UPLOAD_FILE_NAME = "upload_file_name";
    
    public static final String COLUMN_UPLOAD_URL = "upload_url";
    
    public static final String COLUMN_UPLOAD_PARAMS = "upload_file_params";
    
    public static final String COLUMN_UPLOAD_FILE_LENGTH = "upload_file_length";
    
    public static final String COLUMN_UPLOAD_PROGRESS = "upload_progress";
    
    public static final String COLUMN_UPLOAD_STATE = "upload_state";
    
    public static final String COLUMN_UPLOAD_MSG = "upload_msg";
    
    public static final String COLUMN_UPLOAD_CURRENT_POSITION = "upload_current_pos";
    
    public static final String COLUMN_UPLOAD_PATH_ID = "upload_path_id";
}
