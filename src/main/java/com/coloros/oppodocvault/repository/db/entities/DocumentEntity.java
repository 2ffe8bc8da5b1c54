/*
 * Holds one document's metadata as a mutable bean that Android components can pass to each other
 * as a Parcelable. Several constructors fill different subsets of fields for different sources,
 * such as the ResponseParser methods that build issued items, issuer document types and remote
 * file entries. Any field a constructor skips keeps the Java default of 0, false or null.
 * writeToParcel and the Parcel constructor handle every field in one fixed order, and CREATOR lets
 * the platform rebuild an instance from a Parcel.
 */
package com.coloros.oppodocvault.repository.db.entities;

import android.os.Parcel;
import android.os.Parcelable;

public class DocumentEntity implements Parcelable {
    /**
     * No constructor sets it, so it stays 0 until setId is called; it is still written to and read
     * from the Parcel.
     */
    private int mId;

    private String mDocumentName;

    private String mDescription;

    private String mDocumentUri;

    private String mThumbnailUri;

    private boolean mIsLocal;

    private boolean mIsFavourite;

    private boolean mIsPdf;

    private boolean mIsFetched;

    private String mDate;

    private String mMimeType;

    private String mCategory;

    /**
     * Kept as an int rather than a boolean, so it can hold more than two states;
     * parseFileListResponse stores 2 here.
     */
    private int mIsUploaded;

    /**
     * Zero unless it comes through the full constructor or the setter; parseFileListResponse
     * passes the current time in milliseconds.
     */
    private long mDocumentUpdateTime;

    private long mFavouriteTime;

    private boolean mIsIssued;

    private boolean mShouldRecommended;

    /**
     * Unlike the other fields it has no m prefix. It is set only through setSelected or a Parcel,
     * and it is written to the Parcel so a selection survives being passed along.
     */
    private boolean Selected;

    /**
     * Filled only by the two-argument constructor, the setter or a Parcel.
     */
    private String mDocumentType;


    /**
     * Leaves description, thumbnail, date, MIME type and category null, and every flag except
     * isLocal false; the explicit false and 0 assignments restate the defaults.
     */
    public DocumentEntity(String documentName,
                          String documentUri,
                          boolean isLocal) {
        mDocumentName = documentName;
        mDocumentUri = documentUri;
        mIsLocal = isLocal;
        mIsIssued = false;
        mIsFetched = false;
        mDocumentUpdateTime = 0;
        mFavouriteTime = 0;
    }

    /**
     * Takes no isIssued, so it stays false, and date, MIME type, category and document type stay
     * null.
     */
    public DocumentEntity(String documentName,
                     String description,
                     String documentUri,
                     String thumbnailUri,
                     boolean isLocal,
                     boolean isFavourite,
                     boolean isPdf,
                     boolean isFetched,
                     boolean shouldRecommended) {
        mDocumentName = documentName;
        mDescription = description;
        mDocumentUri = documentUri;
        mThumbnailUri = thumbnailUri;
        mIsLocal = isLocal;
        mIsFavourite = isFavourite;
        mIsPdf = isPdf;
        mIsFetched = isFetched;

        mShouldRecommended = shouldRecommended;
        mDocumentUpdateTime = 0;
        mFavouriteTime = 0;
    }

    /**
     * Sets every field except the id, the document type and the selected flag;
     * ResponseParser.parseFileListResponse uses it for remote files.
     */
    public DocumentEntity(String documentName,
                          String description,
                          String documentUri,
                          String thumbnailUri,
                          String date,
                          String mime_type,
                          int is_uploaded,
                          boolean isLocal,
                          boolean isFavourite,
                          boolean isPdf,
                          boolean isFetched,
                          boolean isIssued,
                          boolean shouldRecommended,
                          long docUpdateTime,
                          long favouriteTime,
                          String category) {
        mDocumentName = documentName;
        mDescription = description;
        mDocumentUri = documentUri;
        mThumbnailUri = thumbnailUri;
        mDate = date;
        mMimeType = mime_type;
        mIsUploaded = is_uploaded;
        mIsLocal = isLocal;
        mIsFavourite = isFavourite;
        mIsPdf = isPdf;
        mIsFetched = isFetched;

        mIsIssued = isIssued;
        mShouldRecommended = shouldRecommended;
        mDocumentUpdateTime = docUpdateTime;
        mFavouriteTime = favouriteTime;
        mCategory = category;
    }

    //This is separate constructor is to support temporary object for displaying issued docs
    public DocumentEntity(String documentName,
                          String documentUri,
                          boolean isPdf,
                          boolean isFetched,
                          boolean isIssued) {
        // parseItemsResponse calls this with isPdf true, isFetched false and isIssued true;
        // isLocal and isFavourite stay false.
        mDocumentName = documentName;
        mDocumentUri = documentUri;
        mIsPdf = isPdf;
        mIsFetched = isFetched;
        mIsIssued = isIssued;
        mDocumentUpdateTime = 0;
        mFavouriteTime = 0;
    }

    //This is separate constructor is to support temporary object for displaying issuers docs
    public DocumentEntity(String documentType,
                          String documentName) {
        // parseDocumentsResponse passes the doctype as documentType and the description as
        // documentName, so here the name field holds the description text.
        mDocumentType = documentType;
        mDocumentName = documentName;
        mIsIssued = false;
        mIsFetched = false;
        mDocumentUpdateTime = 0;
        mFavouriteTime = 0;
    }

    /**
     * Must read fields in exactly the order writeToParcel writes them, because a Parcel carries no
     * field names. A new field needs its read and its write inserted at the same position, or
     * every later value lands in the wrong field.
     */
    protected DocumentEntity(Parcel in) {
        mId = in.readInt();
        mDocumentName = in.readString();
        mDescription = in.readString();
        mDocumentUri = in.readString();
        mThumbnailUri = in.readString();
        mDate = in.readString();
        mMimeType = in.readString();
        mCategory = in.readString();
        mIsUploaded = in.readInt();
        // Each boolean travels as a single byte: 1 for true, 0 for false, and any nonzero byte
        // reads back as true.
        mIsLocal = in.readByte() != 0;
        mIsFavourite = in.readByte() != 0;
        mIsPdf = in.readByte() != 0;
        mIsFetched = in.readByte() != 0;
        mShouldRecommended = in.readByte() != 0;
        mIsIssued = in.readByte() != 0;
        mDocumentType = in.readString();
        mFavouriteTime = in.readLong();
        mDocumentUpdateTime = in.readLong();
        Selected = in.readByte() != 0;
    }

    public long getFavouriteTime() {
        return mFavouriteTime;
    }

    public void setFavouriteTime(long favouriteTime) {
        this.mFavouriteTime = favouriteTime;
    }


    public long getDocumentUpdateTime() {
        return mDocumentUpdateTime;
    }

    public void setDocumentUpdateTime(long updateTime) {
        this.mDocumentUpdateTime = updateTime;
    }

    public int getId() {
        return mId;
    }

    public void setId(int id) {
        this.mId = id;
    }

    public String getDocumentName() {
        return this.mDocumentName;
    }

    public void setDocumentName(String documentName) {
        this.mDocumentName = documentName;
    }

    public String getDate() {
        return mDate;
    }

    public void setDate(String date) {
        this.mDate = date;
    }

    public String getMimeType() {
        return mMimeType;
    }

    public void setMimeType(String mime_type) {
        this.mMimeType = mime_type;
    }

    public String getCategory() {
        return mCategory;
    }

    public void setCategory(String category) {
        this.mCategory = category;
    }

    /**
     * Returns the stored int unchanged rather than a boolean, despite the is prefix, so a caller
     * sees values such as the 2 set by parseFileListResponse.
     */
    public int isUploaded() {
        return mIsUploaded;
    }

    public void setUploaded(int isUploaded) {
        this.mIsUploaded = isUploaded;
    }

    public boolean isFavourite() {
        return mIsFavourite;
    }

    public void setFavourite(boolean isFavourite) {
        this.mIsFavourite = isFavourite;
    }

    public boolean isPdf() {
        return mIsPdf;
    }

    public void setPdf(boolean pdf) {
        mIsPdf = pdf;
    }

    public boolean isIssued() {
        return mIsIssued;
    }

    public void setIssued(boolean issued) {
        this.mIsIssued = issued;
    }

    public boolean isShouldRecommended() {
        return mShouldRecommended;
    }

    public void setShouldRecommended(boolean shouldRecommended) {
        this.mShouldRecommended = shouldRecommended;
    }

    public boolean isLocal() {
        return mIsLocal;
    }

    public void setLocal(boolean local) {
        mIsLocal = local;
    }

    public String getDescription() {
        return mDescription;
    }

    public void setDescription(String description) {
        mDescription = description;
    }

    public String getDocumentUri() {
        return mDocumentUri;
    }

    public void setDocumentUri(String documentUri) {
        mDocumentUri = documentUri;
    }

    public String getThumbnailUri() {
        return mThumbnailUri;
    }

    public void setThumbnailUri(String thumbnailUri) {
        mThumbnailUri = thumbnailUri;
    }

    public boolean isFetched() {
        return mIsFetched;
    }

    public void setFetched(boolean isFetched) {
        mIsFetched = isFetched;
    }

    public String getDocumentType() {
        return mDocumentType;
    }

    public void setDocumentType(String documentType) {
        mDocumentType = documentType;
    }

    public boolean isSelected() {
        return Selected;
    }

    public void setSelected (boolean selected) {
        Selected = selected;
    }

    /**
     * The platform looks this field up by the name CREATOR when unmarshalling, so it must stay
     * public, static and named exactly this; newArray only allocates an empty array of the
     * requested size.
     */
    public static final Creator<DocumentEntity> CREATOR = new Creator<DocumentEntity>() {
        @Override
        public DocumentEntity createFromParcel(Parcel in) {
            return new DocumentEntity(in);
        }

        @Override
        public DocumentEntity[] newArray(int size) {
            return new DocumentEntity[size];
        }
    };

    @Override
    public int describeContents() {
        // Zero because no field is a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // This write order is the contract that the Parcel constructor reads back. writeString
        // also accepts null, and readString returns it as null, so unset string fields survive the
        // round trip.
        parcel.writeInt(mId);
        parcel.writeString(mDocumentName);
        parcel.writeString(mDescription);
        parcel.writeString(mDocumentUri);
        parcel.writeString(mThumbnailUri);
        parcel.writeString(mDate);
        parcel.writeString(mMimeType);
        parcel.writeString(mCategory);
        parcel.writeInt(mIsUploaded);
        parcel.writeByte((byte) (mIsLocal ? 1 : 0));
        parcel.writeByte((byte) (mIsFavourite ? 1 : 0));
        parcel.writeByte((byte) (mIsPdf ? 1 : 0));
        parcel.writeByte((byte) (mIsFetched ? 1 : 0));
        parcel.writeByte((byte) (mShouldRecommended ? 1 : 0));
        parcel.writeByte((byte) (mIsIssued ? 1 : 0));
        parcel.writeString(mDocumentType);
        parcel.writeLong(mFavouriteTime);
        parcel.writeLong(mDocumentUpdateTime);
        parcel.writeByte((byte) (Selected ? 1 : 0));
    }
}
