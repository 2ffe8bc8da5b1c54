/*
 * Turns JSON response strings into model objects: access tokens, user details, issuers, document
 * types, request parameters, issued items, remote files and folder ids. Each method parses one
 * response shape with org.json and never throws. On a JSONException it logs or prints the stack
 * trace and returns what it has so far. For the single-object parsers that is null; for the list
 * parsers it is the entries read before the failure, possibly an empty list.
 */
package com.coloros.oppodocvault.repository.network;

import android.content.Context;

import com.coloros.oppodocvault.cache.AccessToken;
import com.coloros.oppodocvault.cache.DocumentItem;
import com.coloros.oppodocvault.cache.DocumentRecord;
import com.coloros.oppodocvault.cache.UserDetails;
import com.coloros.oppodocvault.repository.db.entities.DocumentEntity;
import com.coloros.oppodocvault.utils.LogUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResponseParser {
    private static final String tag = ResponseParser.class.getSimpleName();

    private Context context;

    public ResponseParser(Context context){
        this.context = context;
    }

    /**
     * All five keys must be present; a missing or wrong-typed key makes the method return null.
     * The token time comes from the local clock at parse time, in milliseconds, not from the
     * response.
     */
    public AccessToken parseAccessTokenResponse(String response) {
        String accessToken, refreshToken, tokenType, scope;
        int expiresIn;
        AccessToken accessTokenObject = null;

        try {
            JSONObject jObject = new JSONObject(response);
            accessToken = jObject.getString("access_token");
            expiresIn = jObject.getInt("expires_in");
            tokenType = jObject.getString("token_type");
            scope = jObject.getString("scope");
            refreshToken = jObject.getString("refresh_token");

            long tokenTime = System.currentTimeMillis();

            accessTokenObject = new AccessToken(accessToken, refreshToken, expiresIn, tokenTime);

        } catch (JSONException e) {
            LogUtils.log(tag, "parseAccessTokenResponse() : Error parsing JSON response");
            e.printStackTrace();
        }
        return accessTokenObject;
    }

    /**
     * Returns null unless all four keys are present.
     */
    public UserDetails parseUserDetailsResponse(String response) {
        String digilockerId,name,dob,gender;
        UserDetails userDetails = null;
        try {
            JSONObject jObject = new JSONObject(response);

            digilockerId = jObject.getString("digilockerid");

            name = jObject.getString("name");

            dob = jObject.getString("dob");

            gender = jObject.getString("gender");

            userDetails = new UserDetails(digilockerId,name,dob,gender);

        } catch (JSONException e) {
            LogUtils.log(tag, "parseGetUserDetailsResponse() : Error parsing JSON response");
            e.printStackTrace();
        }

        return userDetails;
    }

    /**
     * Each entry becomes a DocumentEntity through the two-argument constructor, which puts doctype
     * in the document type and the description in the name field.
     */
    public List<DocumentEntity> parseDocumentsResponse(String response) {
        String docType, description;
        JSONObject jObject2;
        List<DocumentEntity> documentList = new ArrayList<>();
        try {
            JSONObject jObject = new JSONObject(response);
            JSONArray jsonArray = jObject.getJSONArray("documents");
            for (int i = 0; i < jsonArray.length(); i++) {
                jObject2 = jsonArray.getJSONObject(i);
                docType = jObject2.getString("doctype");
                description = jObject2.getString("description");
                documentList.add(new DocumentEntity(docType, description));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return documentList;
    }

    public List<DocumentRecord> parseIssuersResponse(String response) {
        String orgId, name, description;
        List<String> categories;
        List<DocumentRecord> issuersList = new ArrayList<>();
        JSONObject jObject2;
        try {
            JSONObject jObject = new JSONObject(response);
            JSONArray jsonArray = jObject.getJSONArray("issuers");
            for (int i = 0; i < jsonArray.length(); i++) {
                jObject2 = jsonArray.getJSONObject(i);
                orgId = jObject2.getString("orgid");
                name = jObject2.getString("name");
                // split does no trimming: "a, b" gives "a" and " b". Arrays.asList returns a
                // fixed-size list, so adding to categories later throws
                // UnsupportedOperationException.
                categories = Arrays.asList(jObject2.getString("categories").split(","));
                description = jObject2.getString("description");
                issuersList.add(new DocumentRecord(orgId,name, categories, description));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return issuersList;
    }

    public List<DocumentItem> parseParametersResponse(String response) {
        String label, paramname, example;
        List<String> valuelist;
        List<DocumentItem> paramsList = new ArrayList<>();
        JSONObject jObject2;

        try {
            // Unlike the other list parsers, this response is a bare JSON array, not an object
            // that wraps one.
            JSONArray jsonArray = new JSONArray(response);
            for (int i = 0; i < jsonArray.length(); i++) {
                jObject2 = jsonArray.getJSONObject(i);
                label = jObject2.getString("label");
                paramname = jObject2.getString("paramname");
                String result = jObject2.getString("valuelist");
                // getString returns the text null both for a JSON null and for the string "null",
                // and either gives an empty list. An empty string instead splits into a list
                // holding one empty string.
                if (result.equals("null")){
                    valuelist = new ArrayList<>();
                }
                else {
                    valuelist = Arrays.asList(result.split(","));
                }
                example = jObject2.getString("example");
                paramsList.add(new DocumentItem(label, paramname, valuelist, example));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return paramsList;
    }

    /**
     * Returns null when the response is not JSON or has no uri key.
     */
    public String parseUriResponse(String response) {
        String uri = null;

        try {
            JSONObject jObject = new JSONObject(response);

            uri = jObject.getString("uri");

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return uri;
    }

    public List<DocumentEntity> parseItemsResponse(String response) {
        String name, uri;
        JSONObject jObject2;
        List<DocumentEntity> itemsList = new ArrayList<>();

        try {
            JSONObject jObject = new JSONObject(response);
            JSONArray jsonArray = jObject.getJSONArray("items");
            for (int i = 0; i < jsonArray.length(); i++) {
                jObject2 = jsonArray.getJSONObject(i);
                name = jObject2.getString("name");
                uri = jObject2.getString("uri");
                // Through the five-argument constructor these arguments set isPdf true, isFetched
                // false and isIssued true.
                itemsList.add(new DocumentEntity(name, uri, true,false,true));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return itemsList;
    }

    public List<DocumentEntity> parseFileListResponse(String response) {
        String name, date,mime_type,uri,description;
        JSONObject jObject2;
        List<DocumentEntity> fileList = new ArrayList<>();

        try {
            JSONObject jObject = new JSONObject(response);
            // Acts as a presence check: without a directory key, the JSONException ends parsing
            // with an empty list.
            jObject.getString("directory");
            JSONArray jsonArray = jObject.getJSONArray("items");
            for (int i = 0; i < jsonArray.length(); i++) {
                jObject2 = jsonArray.getJSONObject(i);
                String type = jObject2.getString("type");
                // Entries of any other type are skipped here, such as the dir entries that
                // parseFolderIdsResponse reads.
                if (type.equals("file")) {
                    name = jObject2.getString("name");
                    date = jObject2.getString("date");
                    mime_type = jObject2.getString("mime");
                    uri = jObject2.getString("uri");
                    description = jObject2.getString("description");

                    final String extensionSeparator = ".";
                    // Remove file extension
                    int extensionIndex = name.lastIndexOf(extensionSeparator);
                    // Only the last dot is cut: "report.v2.pdf" gives index 9 and the name
                    // "report.v2", while a name with no dot (index -1) is kept whole.
                    String fileName = extensionIndex >= 0 ? name.substring(0, extensionIndex) : name;
                    // Remote files get no thumbnail, upload state 2, the current time as update
                    // time, favourite time 0 and category "All". They are marked not local,
                    // favourite, fetched, issued or recommended. isPdf is true only for the exact
                    // MIME type application/pdf.
                    fileList.add(new DocumentEntity(fileName, description, uri, null, date, mime_type, 2, false, false, mime_type.equals("application/pdf"), false,false, false, System.currentTimeMillis(), 0, "All"));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return fileList;
    }

    public List<String> parseFolderIdsResponse(String response) {
        String folderId;
        JSONObject jObject2;
        List<String> folderIdsList = new ArrayList<>();

        try {
            JSONObject jObject = new JSONObject(response);
            // Same presence check on directory as in parseFileListResponse.
            jObject.getString("directory");
            JSONArray jsonArray = jObject.getJSONArray("items");
            for (int i = 0; i < jsonArray.length(); i++) {
                jObject2 = jsonArray.getJSONObject(i);
                String type = jObject2.getString("type");
                // Only entries typed dir contribute, and their id strings are returned in response
                // order.
                if (type.equals("dir")) {
                    folderId = jObject2.getString("id");
                    folderIdsList.add(folderId);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return folderIdsList;
    }
}
