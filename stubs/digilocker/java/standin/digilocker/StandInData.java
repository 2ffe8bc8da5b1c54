/*
 * Part of the stand-in for the DigiLocker API (see DigiLockerStandIn): its accounts, their issued
 * and uploaded documents, and the issuers with their doc types, pull forms and records, read from
 * the plain data file data.txt (format described at its top) and the files it names.
 */
package standin.digilocker;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads data.txt one line at a time: it skips blank lines and lines starting with "#", and splits
 * each other line on "|" into a kind followed by trimmed key=value fields. Each account line
 * becomes the current account, and the issued, folder and uploaded lines after it attach to that
 * account. The doctype, param and record lines find their issuer by orgid and their doc type by
 * doctype, so the issuer or doc type they name must be declared on an earlier line. The bytes of
 * each document come from the files folder next to data.txt. A bad line, a missing field or a file
 * with no account fails the whole load with an IOException that gives the file and line.
 */
final class StandInData {

    static final class Account {
        String digilockerId;
        String name;
        String dob;
        String gender;
        final List<Doc> issued = new ArrayList<>();
        final List<Folder> folders = new ArrayList<>();
        final List<Doc> uploaded = new ArrayList<>();
    }

    /** An issued or an uploaded document; folder is only used by uploaded ones ("" = top). */
    static final class Doc {
        String uri;
        String name;
        String doctype = "";
        String description = "";
        String issuerId = "";
        String issuer = "";
        String date;
        String mime;
        String folder = "";
        byte[] bytes;
    }

    static final class Folder {
        String id;
        String name;
        String parent;
        String date;
    }

    static final class Issuer {
        String orgId;
        String name;
        String categories;
        String description;
        final Map<String, DocType> docTypes = new LinkedHashMap<>();
    }

    static final class DocType {
        String code;
        String description;
        final List<Param> params = new ArrayList<>();
        final List<Record> records = new ArrayList<>();
    }

    static final class Param {
        String label;
        String name;
        /** Comma separated choices; empty for free text. */
        String valueList;
        String example;
    }

    static final class Record {
        final Map<String, String> form = new LinkedHashMap<>();
        String uri;
        String mime;
        byte[] bytes;
    }

    final List<Account> accounts = new ArrayList<>();
    final Map<String, Issuer> issuers = new LinkedHashMap<>();

    static StandInData load(Path dir) throws IOException {
        StandInData data = new StandInData();
        Path file = dir.resolve("data.txt");
        Account account = null;
        int lineNo = 0;
        for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
            lineNo++;
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            String[] parts = line.split("\\|");
            String kind = parts[0].trim();
            Map<String, String> f = new LinkedHashMap<>();
            for (int i = 1; i < parts.length; i++) {
                String part = parts[i].trim();
                int eq = part.indexOf('=');
                if (eq < 0) {
                    throw new IOException(file + ":" + lineNo + ": no '=' in \"" + part + "\"");
                }
                f.put(part.substring(0, eq).trim(), part.substring(eq + 1).trim());
            }
            String where = file + ":" + lineNo;
            switch (kind) {
                case "account":
                    account = new Account();
                    account.digilockerId = need(f, "digilockerid", where);
                    account.name = need(f, "name", where);
                    account.dob = need(f, "dob", where);
                    account.gender = need(f, "gender", where);
                    data.accounts.add(account);
                    break;
                case "issued": {
                    Doc d = new Doc();
                    d.uri = need(f, "uri", where);
                    d.name = need(f, "name", where);
                    d.doctype = need(f, "doctype", where);
                    d.description = need(f, "description", where);
                    d.issuerId = need(f, "issuerid", where);
                    d.issuer = need(f, "issuer", where);
                    d.date = need(f, "date", where);
                    d.mime = need(f, "mime", where);
                    d.bytes = Files.readAllBytes(dir.resolve("files").resolve(need(f, "file", where)));
                    owner(account, where).issued.add(d);
                    break;
                }
                case "folder": {
                    Folder folder = new Folder();
                    folder.id = need(f, "id", where);
                    folder.name = need(f, "name", where);
                    folder.parent = f.getOrDefault("parent", "");
                    folder.date = f.getOrDefault("date", "");
                    owner(account, where).folders.add(folder);
                    break;
                }
                case "uploaded": {
                    Doc d = new Doc();
                    d.uri = need(f, "uri", where);
                    d.name = need(f, "name", where);
                    d.folder = f.getOrDefault("folder", "");
                    d.mime = need(f, "mime", where);
                    d.description = f.getOrDefault("description", "");
                    d.date = need(f, "date", where);
                    d.bytes = Files.readAllBytes(dir.resolve("files").resolve(need(f, "file", where)));
                    owner(account, where).uploaded.add(d);
                    break;
                }
                case "issuer": {
                    Issuer issuer = new Issuer();
                    issuer.orgId = need(f, "orgid", where);
                    issuer.name = need(f, "name", where);
                    issuer.categories = need(f, "categories", where);
                    issuer.description = need(f, "description", where);
                    data.issuers.put(issuer.orgId, issuer);
                    break;
                }
                case "doctype": {
                    DocType type = new DocType();
                    type.code = need(f, "doctype", where);
                    type.description = need(f, "description", where);
                    issuer(data, f, where).docTypes.put(type.code, type);
                    break;
                }
                case "param": {
                    Param param = new Param();
                    param.label = need(f, "label", where);
                    param.name = need(f, "paramname", where);
                    param.valueList = f.getOrDefault("valuelist", "");
                    param.example = f.getOrDefault("example", "");
                    docType(data, f, where).params.add(param);
                    break;
                }
                case "record": {
                    Record record = new Record();
                    for (String entry : need(f, "form", where).split(";")) {
                        int colon = entry.indexOf(':');
                        if (colon < 0) {
                            throw new IOException(where + ": form entry \"" + entry + "\" is not name:value");
                        }
                        record.form.put(entry.substring(0, colon).trim(), entry.substring(colon + 1).trim());
                    }
                    record.uri = need(f, "uri", where);
                    String name = need(f, "file", where);
                    record.mime = mimeOf(name);
                    record.bytes = Files.readAllBytes(dir.resolve("files").resolve(name));
                    docType(data, f, where).records.add(record);
                    break;
                }
                default:
                    throw new IOException(where + ": unknown kind \"" + kind + "\"");
            }
        }
        if (data.accounts.isEmpty()) {
            throw new IOException(file + ": no account");
        }
        return data;
    }

    static String mimeOf(String fileName) {
        String lower = fileName.toLowerCase();
        if (lower.endsWith(".pdf")) {
            return "application/pdf";
        } else if (lower.endsWith(".png")) {
            return "image/png";
        }
        return "image/jpeg";
    }

    private static String need(Map<String, String> f, String key, String where) throws IOException {
        String value = f.get(key);
        if (value == null) {
            throw new IOException(where + ": missing " + key + "=");
        }
        return value;
    }

    private static Account owner(Account account, String where) throws IOException {
        if (account == null) {
            throw new IOException(where + ": document before any account line");
        }
        return account;
    }

    private static Issuer issuer(StandInData data, Map<String, String> f, String where) throws IOException {
        Issuer issuer = data.issuers.get(need(f, "orgid", where));
        if (issuer == null) {
            throw new IOException(where + ": orgid not declared by an issuer line above");
        }
        return issuer;
    }

    private static DocType docType(StandInData data, Map<String, String> f, String where) throws IOException {
        DocType type = issuer(data, f, where).docTypes.get(need(f, "doctype", where));
        if (type == null) {
            throw new IOException(where + ": doctype not declared by a doctype line above");
        }
        return type;
    }
}
