/*
 * Builds the Intent that opens the FetchDocument screen for a category label, and every result
 * carries the recommended-item flag set to true. Labels with a single issuing organisation also
 * attach one FetchDocumentModel under the single-org extra. Labels with several issuers attach an
 * ArrayList of models under the org-list extra. Any other label gets only the flag. Nothing is
 * kept between calls, and the caller decides when to start the returned intent.
 */
package com.coloros.oppodocvault.views.viewdocument;

import android.content.Context;
import android.content.Intent;

import com.coloros.oppodocvault.views.adddocument.FetchDocument;
import com.coloros.oppodocvault.views.adddocument.FetchDocumentModel;

import java.util.ArrayList;
import java.util.List;

import static com.coloros.oppodocvault.utils.VaultConstants.IntentExtra.EXTRA_ORG_LIST;
import static com.coloros.oppodocvault.utils.VaultConstants.IntentExtra.EXTRA_RECOMMENDED_ITEM;
import static com.coloros.oppodocvault.utils.VaultConstants.IntentExtra.EXTRA_SINGLE_ORG;

/**
 * Stateless factory: its one method is static and the class holds no instance data.
 */
public class FetchIntentFactory {
    private static final String TAG = FetchIntentFactory.class.getSimpleName();

    /**
     * A String switch matches with equals, so labels must match exactly, including case; "pan
     * card" falls to default. A null category throws NullPointerException at the switch. Every
     * branch assigns intent, so the method never returns null.
     */
    public static Intent createFetchIntent(String category, Context context) {
        Intent intent;
        switch (category) {
            case "Aadhaar Card":
                intent = new Intent(context, FetchDocument.class);
                intent.putExtra(EXTRA_RECOMMENDED_ITEM.getKey(), true);
                break;
            // "PAN Card" and "PAN Verification Record" build identical models, so either label
            // opens the same single issuer.
            case "PAN Card":
                intent = new Intent(context, FetchDocument.class);
                intent.putExtra(EXTRA_RECOMMENDED_ITEM.getKey(), true);
                FetchDocumentModel pan = new FetchDocumentModel
                        ("001891", "Income Tax Department, All States", "PANCR", "PAN Verification Record");
                // Intent.putExtra takes an object only through its Parcelable or Serializable
                // overloads, so FetchDocumentModel must be one of those for this line to compile.
                intent.putExtra(EXTRA_SINGLE_ORG.getKey(), pan);

                break;
            case "PAN Verification Record":
                intent = new Intent(context, FetchDocument.class);
                intent.putExtra(EXTRA_RECOMMENDED_ITEM.getKey(), true);
                FetchDocumentModel panv = new FetchDocumentModel
                        ("001891", "Income Tax Department, All States", "PANCR", "PAN Verification Record");

                intent.putExtra(EXTRA_SINGLE_ORG.getKey(), panv);
                break;
            case "Driving License":
                intent = new Intent(context, FetchDocument.class);
                intent.putExtra(EXTRA_RECOMMENDED_ITEM.getKey(), true);
                FetchDocumentModel dlv = new FetchDocumentModel
                        ("000048", "Ministry of Road Transport and Highways, All States", "DRVLC", "Driving License");

                intent.putExtra(EXTRA_SINGLE_ORG.getKey(), dlv);
                break;
            // "Vehicle Registration" and "Registration of Vehicles" build identical models, so
            // both labels lead to the same issuer and document type.
            case "Vehicle Registration":
                intent = new Intent(context, FetchDocument.class);
                intent.putExtra(EXTRA_RECOMMENDED_ITEM.getKey(), true);
                FetchDocumentModel vr = new FetchDocumentModel
                        ("000048", "Ministry of Road Transport and Highways, All States", "RVCER", "Registration of Vehicles");

                intent.putExtra(EXTRA_SINGLE_ORG.getKey(), vr);
                break;
            case "Registration of Vehicles":
                intent = new Intent(context, FetchDocument.class);
                intent.putExtra(EXTRA_RECOMMENDED_ITEM.getKey(), true);
                FetchDocumentModel rcv = new FetchDocumentModel
                        ("000048", "Ministry of Road Transport and Highways, All States", "RVCER", "Registration of Vehicles");

                intent.putExtra(EXTRA_SINGLE_ORG.getKey(), rcv);

                break;
            case "Class X Marksheet":
                intent = new Intent(context, FetchDocument.class);
                intent.putExtra(EXTRA_RECOMMENDED_ITEM.getKey(), true);
                // Two issuers share the same document type here; the order of the add calls is the
                // order the receiving screen gets them in.
                List<FetchDocumentModel> tenth = new ArrayList<>();
                FetchDocumentModel tenthcbse = new FetchDocumentModel
                        ("000027", "Central Board of Secondary Education, Delhi", "SSCER", "Class X Marksheet");
                FetchDocumentModel tenthcisce = new FetchDocumentModel
                        ("001447", "CISCE, Delhi", "SSCER", "Class X Marksheet");
                tenth.add(tenthcbse);
                tenth.add(tenthcisce);
                // List is not Serializable but ArrayList is, so the cast selects putExtra(String,
                // Serializable). The object really is an ArrayList, so the cast cannot fail.
                intent.putExtra(EXTRA_ORG_LIST.getKey(), (ArrayList<FetchDocumentModel>) tenth);

                break;
            case "Class XII Marksheet":
                intent = new Intent(context, FetchDocument.class);
                intent.putExtra(EXTRA_RECOMMENDED_ITEM.getKey(), true);
                List<FetchDocumentModel> twelve = new ArrayList<>();
                FetchDocumentModel twelvecbse = new FetchDocumentModel
                        ("000027", "Central Board of Secondary Education, Delhi", "HSCER", "Class XII Marksheet");
                FetchDocumentModel twelvecisce = new FetchDocumentModel
                        ("001447", "CISCE, Delhi", "HSCER", "Class XII Marksheet");
                twelve.add(twelvecbse);
                twelve.add(twelvecisce);
                intent.putExtra(EXTRA_ORG_LIST.getKey(), (ArrayList<FetchDocumentModel>) twelve);

                break;
            case "Vehicle Insurance":
                intent = new Intent(context, FetchDocument.class);
                intent.putExtra(EXTRA_RECOMMENDED_ITEM.getKey(), true);
                // Four entries: two issuers, each listed once for each of two document types,
                // added issuer by issuer.
                List<FetchDocumentModel> insrnc = new ArrayList<>();
                FetchDocumentModel bagic1 = new FetchDocumentModel
                        ("001325", "Bajaj Allianz General Insurance Company Limited (BAGIC), Maharashtra", "TWIPC", "Insurance Policy Certificate - Two Wheeler");
                FetchDocumentModel bagic2 = new FetchDocumentModel
                        ("001325", "Bajaj Allianz General Insurance Company Limited (BAGIC), Maharashtra", "CRIPC", "Insurance Policy - Car");
                FetchDocumentModel fg1 = new FetchDocumentModel
                        ("002235", "Future Generali Total Insurance Solutions, Maharashtra", "TWIPC", "Insurance Policy Certificate - Two Wheeler");
                FetchDocumentModel fg2 = new FetchDocumentModel
                        ("002235", "Future Generali Total Insurance Solutions, Maharashtra", "CRIPC", "Insurance Policy - Car");
                insrnc.add(bagic1);
                insrnc.add(bagic2);
                insrnc.add(fg1);
                insrnc.add(fg2);
                intent.putExtra(EXTRA_ORG_LIST.getKey(), (ArrayList<FetchDocumentModel>) insrnc);

                break;
            // An unknown label gets no issuer extra, so the receiving screen gets only the
            // recommended flag.
            default:
                intent = new Intent(context, FetchDocument.class);
                intent.putExtra(EXTRA_RECOMMENDED_ITEM.getKey(), true);
                break;
        }
        return intent;
    }
}
