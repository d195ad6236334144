/*
 * Holds one contact's name and phone number and renders them either as a debug string such as
 * {phone=555,name=Ann} or as a JSON object with keys phone and name.
 */
package com.lk.share.model;

import org.json.JSONException;
import org.json.JSONObject;

public class ContactInfo {
    private String name;
    private String number;

    public ContactInfo(String name, String number) {
        this.name = name;
        this.number = number;
    }

    @Override
    public String toString() {
        return "{phone="+number+",name="+name+"}";
    }

    public String toJSONString(){
        JSONObject jsonObject = new JSONObject();
        try {
            // JSONObject.put with a null value drops the key, so a null number yields JSON that
            // holds only name.
            jsonObject.put("phone", number);
            jsonObject.put("name", name);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }
}
