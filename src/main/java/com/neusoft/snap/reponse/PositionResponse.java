/*
 * Turns the array of departments or groups in a response's "result" object into a list of string
 * maps for display. The caller picks the array with one of the two constants. Each map holds that
 * type's id key plus "name".
 */
package com.neusoft.snap.reponse;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PositionResponse implements Serializable {

    /**
     * Each constant is both the JSON array key and the value that selects the branch in getList.
     */
    public static final String bumen = "departments";
    public static final String qun = "groups";

    /**
     * Any other positiontype still needs the array to exist, but yields an empty list. If the
     * second of three entries lacks "name", the list holds only the first map.
     */
    public static List<Map<String,String>> getList(JSONObject base,String positiontype){

        List<Map<String,String>> datalist = new ArrayList<Map<String,String>>();
        try {
            JSONObject obj = base.getJSONObject("result");
            JSONArray data = obj.getJSONArray(positiontype);
            int len = data.length();

            if(qun.equals(positiontype)){

                for(int i = 0;i < len;i++){
                    Map<String,String> map = new HashMap<String,String>();
                    JSONObject temp = data.getJSONObject(i);
                    map.put("groupId",temp.getString("groupId"));
                    map.put("name",temp.getString("name"));
                    datalist.add(map);
                }

            } else if(bumen.equals(positiontype)){

                for(int i = 0;i < len;i++){
                    Map<String,String> map = new HashMap<String,String>();
                    JSONObject temp = data.getJSONObject(i);
                    map.put("deptId",temp.getString("deptId"));
                    map.put("name",temp.getString("name"));
                    datalist.add(map);
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return datalist;
    }
}
