/*
 * Bridges string-named actions to Firebase Realtime Database: execute unpacks a JSONArray of
 * arguments and dispatches to connect, write, on-disconnect write, one-time read, child monitoring
 * and stop. connect must run first, because every other action goes through the root reference it
 * stores in mDatabase. Reads and monitors build a Query by ordering and then filtering a child
 * node. Each snapshot is converted to a JSONObject, written into the caller's parameter array, and
 * passed with formGUID and the callback name to app.aSyncReturn. jsonToMap and mapToJson convert
 * between org.json trees and the nested Map and List form the database reads and writes.
 */
package com.runner;

import android.app.Activity;

import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.IgnoreExtraProperties;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@IgnoreExtraProperties
public class FirebaseDatabaseUtils extends Activity {
    /**
     * Root reference set by connect; it stays null until then.
     */
    private DatabaseReference mDatabase;
    /**
     * Child listeners per node path. Each monitoring call appends to the node's list, so
     * stopMonitoring can detach all of them for that node.
     */
    private Map<String, Object> listeners = null;

    public FirebaseDatabaseUtils(){
        this.listeners = new HashMap<String, Object>();
    }

    /**
     * Argument positions per action: writeData takes path, key and data; onDisconnect takes path
     * and data. readData and monitoring take formGUID, callback name, parameter JSONArray, node,
     * filter JSON, order type and order field. Only connect and writeData return a value; the
     * other actions, and any unknown action, return null.
     */
    public String execute(String action, final JSONArray args) throws Exception {
        switch (action){
            case "connect": return this.initDatabase();
            case "writeData": return this.writeData(args.get(0).toString(), args.get(1).toString(), args.get(2).toString());
            case "onDisconnect": this.onDisconnect(args.get(0).toString(), args.get(1).toString());
                break;
            case "readData":
                this.readData(args.get(0).toString(), args.get(1).toString(), (JSONArray)args.get(2), args.get(3).toString(), args.get(4).toString(), args.get(5).toString(), args.get(6).toString());
                break;
            case "monitoring":
                this.monitoring(args.get(0).toString(), args.get(1).toString(), (JSONArray)args.get(2), args.get(3).toString(), args.get(4).toString(), args.get(5).toString(), args.get(6).toString());
                break;
            case "stopMonitoring": this.stopMonitoring(args.get(0).toString());
                break;
        }
        return null;
    }

    /**
     * Returns the strings "true" once the root reference is obtained and "false" if getting it
     * throws.
     */
    private String initDatabase() {
        String ret = "false";
        try {
            mDatabase = FirebaseDatabase.getInstance().getReference();
            ret = "true";
        } catch (Exception ignored) {

        }

        return ret;
    }

    /**
     * A key that is empty or the text "null" is replaced by a fresh push key under path. Either
     * way, the caller gets back the key the record was stored under.
     */
    private String writeData(String path, String nKey, String data) throws JSONException {
        if(nKey.isEmpty() || nKey.equals("null")){
          nKey  = mDatabase.child(path).push().getKey();
        }

        // Data that parses as a JSON object is stored as a nested map, so it becomes child nodes.
        // Anything else, for example the text hello, fails parsing and is stored as a plain string
        // value.
        try{
            JSONObject j = new JSONObject(data);
            mDatabase.child(path).child(nKey).setValue(jsonToMap(j));
        } catch (JSONException e) {
            mDatabase.child(path).child(nKey).setValue(data);
        }

        return nKey;
    }

    /**
     * Registers a value the server writes at path when this client disconnects; a path of "null"
     * registers nothing. Data becomes a map or a string by the same rule as writeData.
     */
    private void onDisconnect(String path, String data) throws JSONException {
        if(!path.equals("null")) {
            try {
                JSONObject j = new JSONObject(data);
                mDatabase.child(path).onDisconnect().setValue(jsonToMap(j));
            } catch (JSONException e) {
                mDatabase.child(path).onDisconnect().setValue(data);
            }
        }
    }

    /**
     * Ordering is applied before filtering, since range and limit calls act on the chosen order.
     * The listener fires once, and its result overwrites slot 0 of onSuccessParams before the
     * callback is sent.
     */
    private void readData(final String formGUID, final String onSuccess, final JSONArray onSuccessParams, String node, String filter, String orderType, String orderData) throws Exception {
        Query resultset = mDatabase.getRef().child(node);
        resultset = this.doOrder(resultset, orderType, orderData);

        if(!filter.equals("null")){
            resultset = this.doFilter(resultset, filter);
        }

        resultset.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                try{
                    JSONObject jReturn;

                    // A HashMap value is converted recursively. Any other value is wrapped under
                    // the snapshot key, for example key score and value 12 gives {"score":12}.
                    if(dataSnapshot.getValue() instanceof HashMap){
                        jReturn = mapToJson((Map<String, Object>) dataSnapshot.getValue());
                    }else{
                        if(dataSnapshot.getValue() instanceof JSONObject){
                            jReturn = (JSONObject) dataSnapshot.getValue();
                        }else{
                            jReturn = new JSONObject();
                            jReturn.put(dataSnapshot.getKey(), dataSnapshot.getValue());
                        }
                    }

                    onSuccessParams.put(0, jReturn);
                    app.aSyncReturn(app.getJSONTargetReturn(formGUID, onSuccess, onSuccessParams));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    /**
     * Builds the query the same way as readData, but the child listener stays attached and reports
     * each added, changed or removed child.
     */
    private void monitoring(final String formGUID, final String onSuccess, final JSONArray onSuccessParams, String node, String  filter, String orderType, String orderData) throws Exception {
        Query resultset = mDatabase.getRef().child(node);
        resultset = this.doOrder(resultset, orderType, orderData);

        if(!filter.equals("null")){
            resultset = this.doFilter(resultset, filter);
        }

        ChildEventListener childEvent = new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                runEvent("A", dataSnapshot, dataSnapshot.getKey());
            }

            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String s) {
                runEvent("U", dataSnapshot, dataSnapshot.getKey());
            }

            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) {
                runEvent("D", dataSnapshot, dataSnapshot.getKey());
            }

            // Moves and cancellations are not reported to the caller.
            @Override
            public void onChildMoved(DataSnapshot dataSnapshot, String s) {}

            @Override
            public void onCancelled(DatabaseError databaseError) {}

            private void runEvent(String action, DataSnapshot dataSnapshot, String s){
                try{
                    JSONObject jReturn;

                    if(dataSnapshot.getValue() instanceof HashMap){
                        jReturn = mapToJson((Map<String, Object>) dataSnapshot.getValue());
                    }else{
                        if(dataSnapshot.getValue() instanceof JSONObject){
                            jReturn = (JSONObject) dataSnapshot.getValue();
                        }else{
                            jReturn = new JSONObject();
                            jReturn.put(dataSnapshot.getKey(), dataSnapshot.getValue());
                        }
                    }

                    // Slots 0 to 2 of the shared onSuccessParams array are overwritten on every
                    // event with the action letter A, U or D, the child's value as JSON, and the
                    // child's key.
                    onSuccessParams.put(0, action);
                    onSuccessParams.put(1, jReturn);
                    onSuccessParams.put(2, s);
                    app.aSyncReturn(app.getJSONTargetReturn(formGUID, onSuccess, onSuccessParams));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };

        resultset.addChildEventListener(childEvent);

        // The node's listener list is fetched or created, then put back, so repeated monitoring of
        // one node keeps every listener.
        ArrayList<ChildEventListener> child = (ArrayList<ChildEventListener>) this.listeners.get(node);

        if (child != null){
            child.add(childEvent);
        }else{
            child = new ArrayList<ChildEventListener>();
            child.add(childEvent);
        }

        this.listeners.put(node, child);
    }

    /**
     * Detaches each listener recorded for node from the node's reference; a node that was never
     * monitored is ignored.
     */
    private void stopMonitoring(String node){
        ArrayList<ChildEventListener> child = (ArrayList<ChildEventListener>) this.listeners.get(node);

        if(child != null){
            for(int x = 0; x < child.size(); x++){
                mDatabase.getRef().child(node).removeEventListener(child.get(x));
            }
        }
    }

    /**
     * V orders by value, F by the child named orderNode, C by key; any other type leaves the query
     * unordered.
     */
    private Query doOrder(Query resultSet, String orderType, String orderNode) throws Exception {
        if (orderType.equals("V")){
            resultSet = resultSet.orderByValue();
        }else if  (orderType.equals("F")){
            resultSet = resultSet.orderByChild(orderNode);
        }else if  (orderType.equals("C")){
            resultSet = resultSet.orderByKey();
        }

        return resultSet;
    }

    /**
     * Each key of the filter JSON is applied in the object's iteration order, and unknown keys are
     * skipped. For example {"first":10} becomes limitToFirst(10), and {"startWith":"a"} becomes
     * startAt("a").
     */
    private Query doFilter(Query resultSet, String filter) throws Exception {
        if(!filter.equals("null")){
            JSONObject jFilter = new JSONObject(filter);
            Iterator<String> keysItr = jFilter.keys();

            while(keysItr.hasNext()) {
                String key = keysItr.next();
                Object value = jFilter.get(key);

                switch(key) {
                    case "equalTo": resultSet = this.doParseValue("eq",resultSet, value);
                        break;
                    case "last": resultSet = resultSet.limitToLast((int)value);
                        break;
                    case "first": resultSet = resultSet.limitToFirst((int)value);
                        break;
                    case "startWith": resultSet = this.doParseValue("sw", resultSet, value);
                        break;
                    case "endsWith": resultSet = this.doParseValue("ew", resultSet, value);
                        break;
                }
            }
        }

        return resultSet;
    }

    // "sw" applies startAt, "ew" endAt, anything else equalTo, typed by the value's class
    private Query doParseValue(String filter, Query resultSet, Object value){
        // Dispatches on the runtime class of the value as JSONObject produced it.
        switch(value.getClass().getSimpleName()){
            case "Integer":
                if(filter.equals("sw")) {
                    resultSet = resultSet.startAt((int) value);
                }else if(filter.equals("ew")) {
                    resultSet = resultSet.endAt((int) value);
                }else{
                    resultSet = resultSet.equalTo((int) value);
                }
            break;

            case "Double":
            // Long and Double both go through doubleValue, so a Long of 5 filters as 5.0.
            case "Long":
                if(filter.equals("sw")) {
                    resultSet = resultSet.startAt(((Number) value).doubleValue());
                }else if(filter.equals("ew")) {
                    resultSet = resultSet.endAt(((Number) value).doubleValue());
                }else{
                    resultSet = resultSet.equalTo(((Number) value).doubleValue());
                }
                break;

            case "Boolean":
                if(filter.equals("sw")) {
                    resultSet = resultSet.startAt((boolean) value);
                }else if(filter.equals("ew")) {
                    resultSet = resultSet.endAt((boolean) value);
                }else{
                    resultSet = resultSet.equalTo((boolean) value);
                }
                break;
            // A value of any other class is cast to String.
            default:
                if(filter.equals("sw")) {
                    resultSet = resultSet.startAt((String) value);
                }else if(filter.equals("ew")) {
                    resultSet = resultSet.endAt((String) value);
                }else{
                    resultSet = resultSet.equalTo((String) value);
                }
                break;

        }

        return  resultSet;
    }

    /**
     * A JSONObject.NULL input yields an empty map; otherwise toMap converts the whole tree.
     */
    public static Map<String, Object> jsonToMap(JSONObject json) throws JSONException {
        Map<String, Object> retMap = new HashMap<String, Object>();

        if(json != JSONObject.NULL) {
            retMap = toMap(json);
        }

        return retMap;
    }

    /**
     * Nested JSONObjects become maps and JSONArrays become lists, recursively. Other values are
     * kept as the JSONObject holds them.
     */
    private static Map<String, Object> toMap(JSONObject object) throws JSONException {
        Map<String, Object> map = new HashMap<String, Object>();

        Iterator<String> keysItr = object.keys();
        while(keysItr.hasNext()) {
            String key = keysItr.next();
            Object value = object.get(key);

            if(value instanceof JSONArray) {
                value = toList((JSONArray) value);
            }

            else if(value instanceof JSONObject) {
                value = toMap((JSONObject) value);
            }
            map.put(key, value);
        }
        return map;
    }

    /**
     * Nested maps are converted recursively. An ArrayList is copied element by element into a
     * JSONArray without converting its elements, and any other value is put as is.
     */
    public static JSONObject mapToJson(Map<String, Object> map) throws JSONException {
        JSONObject json = new JSONObject();

        Iterator<Map.Entry<String, Object>> it = map.entrySet().iterator();

        while(it.hasNext()){
            Map.Entry<String,Object> pair = it.next();
            String key = pair.getKey();
            Object value = pair.getValue();

            if(value instanceof  Map){
                json.put(key, mapToJson((Map<String, Object>) value));
                continue;
            }

            if(value instanceof  ArrayList){
                Iterator valueIterator = ((ArrayList) value).iterator();
                JSONArray jArray = new JSONArray();

                while(valueIterator.hasNext()){
                    jArray.put(valueIterator.next());
                }

                json.put(key, jArray);
                continue;
            }

            json.put(key,value);
        }

        return json;
    }

    /**
     * Mirrors toMap for arrays and keeps element order.
     */
    private static List<Object> toList(JSONArray array) throws JSONException {
        List<Object> list = new ArrayList<Object>();

        for(int i = 0; i < array.length(); i++) {
            Object value = array.get(i);

            if(value instanceof JSONArray) {
                value = toList((JSONArray) value);
            }

            else if(value instanceof JSONObject) {
                value = toMap((JSONObject) value);
            }

            list.add(value);
        }

        return list;
    }
}
