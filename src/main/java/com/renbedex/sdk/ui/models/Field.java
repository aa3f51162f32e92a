package com.renbedex.sdk.ui.models;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.support.annotation.Keep;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.ColorUtils;

import com.renbedex.sdk.RenbeDex;
import com.renbedex.sdk.R;
import com.renbedex.sdk.app_view_model.TransactionViewModel;
import com.renbedex.sdk.ui.custom_views_and_fragments.capture_signature.CaptureSignatureView;
import com.renbedex.sdk.ui.custom_views_and_fragments.document_viewer.FieldMenu;
import com.renbedex.sdk.utility.Util;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.Date;
import java.util.Map;

/**
 * Besides the server data, each instance holds its own paints, computed text sizes and the draw
 * offsets. The path helpers read modifierX and modifierY, so drawing has to go through
 * drawOnCanvas.
 */
@Keep
/**
 * Representation of eSignature Live field contained in a {@link Document}.
 * <p>
 * A {@link Field} is defined by a rectangle containing:
 * <ul>
 * <li>An id from the eSignature Live backend</li>
 * <li>A name (may be empty for some fields)</li>
 * <li>A {@link FieldType}</li>
 * <li>A page number</li>
 * <li>A x Y position on the page of the document and its width and height</li>
 * </ul>
 * </p>
 *
 */
public class Field implements Serializable{

    /**
     * Auto-fill value string for signed date binding. Start value for the date format string.
     */
    public static final String AUTOFILL_VALUE_SIGNING_DATE = "yyyy-MM-dd HH:mm:ss 'GMT'";
    /**
     * Auto-fill binding string for signing date autofilled fields.
     */
    public static final String AUTOFILL_BINDING_SIGNING_DATE = "{approval.signed}";
    /**
     * Auto-fill binding string for signer name autofilled fields.
     */
    public static final String AUTOFILL_BINDING_SIGNER_NAME = "{signer.name}";
    /**
     * Auto-fill binding string for signer title autofilled fields.
     */
    public static final String AUTOFILL_BINDING_SIGNER_TITLE = "{signer.title}";
    /**
     * Auto-fill binding string for singer comany autofilled fields.
     */
    public static final String AUTOFILL_BINDING_SIGNER_COMPANY = "{signer.company}";
    /**
     * Signature field sub-type "FULLNAME" which is click to sign.
     */
    public static final String FIELD_SUBTYPE_SIGNATURE_TAP_TO_SIGN = "FULLNAME";
    /**
     * Signature field sub-type "INITIALS" which is click to initial.
     */
    public static final String FIELD_SUBTYPE_SIGNATURE_INITIALS = "INITIALS";
    /**
     * Signature field sub-type "RAW_CAPTURE" which is capture signature.
     */
    public static final String FIELD_SUBTYPE_SIGNATURE_RAW_CAPTURE = "RAW_CAPTURE";
    /**
     * Signature field sub-type "CAPTURE" which is capture signature.
     * Note: Same usage as "RAW_CAPTURE".
     */
    public static final String FIELD_SUBTYPE_SIGNATURE_CAPTURE = "CAPTURE";
    /**
     * Input field type "CUSTOMFIELD" which is a user created custome field.
     */
    public static final String FIELD_SUBTYPE_CUSTOM = "CUSTOMFIELD";
    /**
     * Input field type "TEXTFIELD" which is a user defined text field.
     */
    public static final String FIELD_SUBTYPE_TEXTFIELD = "TEXTFIELD";
    /**
     * Input field type "DATEPICKER" which is a user defined datefield field.
     */
    public static final String FIELD_SUBTYPE_DATEPICKER = "DATEPICKER";
    /**
     * Input field type "TEXTAREA" which is a user defined Text Area field.
     */
    public static final String FIELD_SUBTYPE_TEXTAREA = "TEXTAREA";
    /**
     * Input field type "LIST" which is a user defined List field.
     */
    public static final String FIELD_SUBTYPE_LIST = "LIST";
    /**
     * Input field type "CHECKBOX" which is a user defined CheckBox field.
     */
    public static final String FIELD_SUBTYPE_CHECKBOX = "CHECKBOX";
    /**
     * Input field type "RadioButton" which is a user defined RadioButton field.
     */
    public static final String FIELD_SUBTYPE_RADIO = "RADIO";
    /**
     * Input field type "LABEL" which is to just display text in the document.
     * <p>
     * This is also used as the sub-type for autofill binding fields, which are told apart by
     * their binding string.
     * </p>
     */
    public static final String FIELD_SUBTYPE_LABEL = "LABEL";
    /**
     * Field type "INPUT" used by all non-signature fields.
     */
    public static final String FIELD_TYPE_INPUT = "INPUT";
    /**
     * Field type "SIGNATURE" used by signature fields.
     */
    public static final String FIELD_TYPE_SIGNATURE = "SIGNATURE";
    public static final String FIELD_UNIQUE_ID_KEY = "FieldUniqueIdKey";
    /**
     * Keys of the property map read by the map constructor.
     */
    private final String ID_KEY = "id";
    private final String NAME_KEY = "name";
    private final String TYPE_KEY = "type";
    private final String SUB_TYPE_KEY = "subtype";
    private final String PAGE_KEY = "page";
    private final String BINDING_KEY = "binding";
    private final String VALUE_KEY = "value";
    private final String TOP_KEY = "top";
    private final String LEFT_KEY = "left";
    private final String WIDTH_KEY = "width";
    private final String HEIGHT_KEY = "height";
    private final String EXTRACT_KEY = "extract";
    private final float iconWidthPercentage = 0.22f;
    private final float textMargin = 5f;
    /**
     * Unlike the other sizes this is never multiplied by the scale.
     */
    private final float cornerDotRadius = 10f;
    private final float headerTextSize = 19f;
    private final float bodyTextSize = 17f;
    private final float errorBarWidth = 4f;
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fieldInputBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint backgroundPaint = new Paint();
    private final Paint iConBackgroundPaint = new Paint();
    private final Paint iConTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint headerTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint bodyTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint drawnSignaturePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint cornerBackgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint errorBarPaint = new Paint();
    /** Field id */
    private String id;
    /** Filed name assigned before saving in the eSignature Live system*/
    private String name;
    /** Field {@code String} type given from server*/
    private String type;
    /** Field {@code String} subtype given from server*/
    private String subtype;
    /** Field page number in the document the field is located*/
    private int page;
    /** The {@code String} holding the bound autofill binding {@code String}*/
    @Nullable
    private String binding;
    /** Field value*/
    private String value;
    /** Top edge of the field on the document */
    private double top;
    /** Left edge of the field on the document */
    private double left;
    /** Field width from left edge */
    private double width;
    /** Field height from top edge */
    private double height;
    private boolean extract;
    private float iConTextSize = 26f;
    private float borderWidth = 2f;
    private float signatureStrokeWidth = 2f;
    private float calcedHeaderSize = 8f;
    private float calcedBodySize = 8f;
    private int fieldColor = Color.BLACK;
    private FieldType fieldType = FieldType.NOT_DETERMINED;
    private boolean selected = false;
    private float modifierX = 0f;
    private float modifierY = 0f;
    private boolean isMissingValue = false;
    private boolean needsDisplayInSigningMode;
    private float headerY = 0f;
    private double geoTolerance = 10.0;
    /**
     * These references are transient and weak. They are skipped by Java serialization and never
     * keep a listener alive. Every read checks both the reference and its target for null.
     */
    private transient WeakReference<FieldRoleListener> roleListener;
    private transient WeakReference<FieldApprovalListener> approvalListener;
    private transient WeakReference<FieldDocumentListener> documentListener;
    @Nullable
    private Path signaturePath;
    /**
     * Set by transformFrame and cleared after the next NORMAL draw refits the text.
     */
    private boolean shouldUpdateTextSizes = true;
    @Nullable
    private Bitmap signatureLogo;
    /**
     * ESL validation for this field
     */
    private Validation validation;

    /**
     * Creates an empty field.
     */
    public Field() {

    }

    /**
     * Initialize {@link Field} with values from {@link Map}
     *
     * @param props a {@link Map<String, Object>} containing keys and values for all object attributes
     */
    @SuppressWarnings("unused")
    public Field(Map<String, Object> props) {
        id = (String) props.get(ID_KEY);
        name = (String) props.get(NAME_KEY);
        type = (String) props.get(TYPE_KEY);
        subtype = (String) props.get(SUB_TYPE_KEY);
        // Numbers in the map must be boxed Doubles and page is truncated to int. A missing page,
        // top, left, width, height or extract entry throws on unboxing. The string entries may be
        // absent and become null.
        page = (int) ((double) props.get(PAGE_KEY));
        binding = (String) props.get(BINDING_KEY);
        value = (String) props.get(VALUE_KEY);
        top = (double) props.get(TOP_KEY);
        left = (double) props.get(LEFT_KEY);
        width = (double) props.get(WIDTH_KEY);
        height = (double) props.get(HEIGHT_KEY);
        extract = (boolean) props.get(EXTRACT_KEY);
    }

    /**
     * Field ID setter, set the current value to the given value
     *
     * @param id field ID as assigned by the backend
     */
    public void setId(String id) {
        this.id = id;
    }

    /**
     * Filed name assigned before saving in the eSignature Live system
     *
     * @param name field name for label on UI
     */
    @SuppressWarnings("unused")
    public void setName(String name) {
        this.name = name;
    }

    /**
     * Field {@code String} type given from server
     *
     * @param type a valid field type {@code String}
     */
    public void setType(String type) {
        this.type = type;
    }

    /**
     * Field {@code String} subtype given from server
     *
     * @param subtype field subtype string as used by eSignature Live backend
     */
    public void setSubtype(String subtype) {
        this.subtype = subtype;
    }

    /**
     * Field page number in the document the field is located
     *
     * @param page page of the document that contains the field
     */
    public void setPage(int page) {
        this.page = page;
    }

    /**
     * Set the field binding value
     *
     * @param binding binded {@code String} to set for field
     */
    public void setBinding(@Nullable String binding) {
        this.binding = binding;
    }

    /**
     * Field value
     *
     * @param value field value
     */
    public void setValue(String value) {
        this.value = value;
    }

    /**
     * Set the {@link Field}'s top edge of the field on the document.
     *
     * @param top top edge of this field
     */
    public void setTop(double top) {
        this.top = top;
    }

    /**
     * Set the {@link Field}'s {@code double} left edge of the field on the document.
     *
     * @param left left edge of this field.
     */
    public void setLeft(double left) {
        this.left = left;
    }

    /**
     * Field width from left edge
     *
     * @param width width of this field.
     */
    public void setWidth(double width) {
        this.width = width;
    }

    /**
     * Set the {@link Field}'s height from top edge
     *
     * @param height height of this field.
     */
    public void setHeight(double height) {
        this.height = height;
    }

    /**
     * Is the field value extracted
     *
     * @param extract true if this field value should be extracted
     */
    @SuppressWarnings("unused")
    public void setExtract(boolean extract) {
        this.extract = extract;
    }

    /**
     * Field selection state
     *
     * @param selected if the field is selected on the document drawn on screen
     */
    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * Set the {@link Field} role listener
     *
     * @param roleListener A {@link FieldRoleListener} implementator to set the listener to
     */
    void setRoleListener(FieldRoleListener roleListener) {
        this.roleListener = new WeakReference<>(roleListener);
    }

    /**
     * Set the {@link Field} approval listener
     *
     * @param approvalListener A {@link FieldApprovalListener} implementator to set the listener to
     */
    void setApprovalListener(FieldApprovalListener approvalListener) {
        this.approvalListener = new WeakReference<>(approvalListener);
    }

    /**
     * Set the {@link Field} document listener with {@link Document} as the listener
     *
     * @param documentListener A {@link FieldDocumentListener} implementator to set the listener to
     */
    void setDocumentListener(FieldDocumentListener documentListener) {
        this.documentListener = new WeakReference<>(documentListener);
    }

    /**
     * Set the {@link Field} signature logo drawn on signed signature fields
     *
     * @param signatureLogo A {@link Bitmap} of the signature logo to display {@code null} for none
     */
    void setSignatureLogo(@Nullable Bitmap signatureLogo) {
        this.signatureLogo = signatureLogo;
    }

    /**
     * Set the {@link Validation} of this field. The first {@code enum} value of the validation
     * is used as the group name of the field.
     *
     * @param validation Set the {@link Field}'s {@link Validation} object
     */
    public void setValidation(Validation validation) {
        this.validation = validation;
    }

    /**
     * Keep the state of the validation response for the UI to draw object based on validation state
     *
     * @param isMissingValue true if field not contains a approriate user value
     */
    public void setMissingValue(boolean isMissingValue) {
        this.isMissingValue = isMissingValue;
    }

    /**
     * A flag telling if the field needs to be shown in signing mode
     *
     * @param needsDisplayInSigningMode true if {@link Field} needs to be shown in signing mode
     */
    public void setNeedsDisplayInSigningMode(boolean needsDisplayInSigningMode) {
        this.needsDisplayInSigningMode = needsDisplayInSigningMode;
    }

    /**
     * Tolerance, in document units, around the field rect used to tell if a point is on or
     * near the field. This value is defauted to 10.0.
     *
     * @param geoTolerance {@link Field} edge tolerance in document units
     */
    public void setGeoTolerance(double geoTolerance) {
        this.geoTolerance = geoTolerance;
    }

    /**
     * Set the field type for a field created by the SDK and not from the server. The underlying
     * server type, subtype and binding are changed to match the {@link FieldType}.
     *
     * @param fieldType a valid {@link FieldType} to change this {@link Field} to
     */
    public void setFieldType(FieldType fieldType) {
        // The server strings are rewritten to match the type. Non-autofill types get an empty
        // binding and NOT_DETERMINED gets an empty type and subtype.
        type = fieldType.getServerType();
        subtype = fieldType.getSubType();
        binding = fieldType.getBinding();

        // The explicit type is kept even where the server strings would derive a different one.
        // Generic SIGNATURE, for example, derives as SIGNATURE_CLICK.
        this.fieldType = fieldType;
    }

    /**
     * Id of the {@link Field}.
     *
     * @return field id as a {@code String}
     */
    @SuppressWarnings("unused")
    public String getId() {
        return id;
    }

    /**
     * Native field name assigned before saving in the eSignature Live system as {@code String}.
     *
     * @return name {@code String} assigned to the {@link Field}
     */
    public String getName() {
        return name;
    }

    /**
     * Native field {@code type}.
     *
     * @return field {@code String} type given from server
     */
    @SuppressWarnings("unused")
    public String getType() {
        return type;
    }

    /**
     * Native field subtype.
     *
     * @return field {@code String} subtype
     */
    public String getSubtype() {
        return subtype;
    }

    /**
     * Page of the document which contains this field
     *
     * @return the page number as {@code int} which contains this {@link Field}
     */
    public int getPage() {
        return page;
    }

    /**
     * The Auto-fill autofill binding field's binding {@code String} object, or null if not used.
     *
     * @return the autofill binding object or null if not used
     */
    @Nullable
    public String getBinding() {
        return binding;
    }

    /**
     * {@link Field} value.
     *
     * @return {@link Field} value as {@code String}
     */
    @SuppressWarnings("WeakerAccess")
    public String getValue() {
        return value;
    }

    /**
     * The {@link Field}'s top edge of the field on the document.
     *
     * @return Top edge of this field.
     */
    public double getTop() {
        return top;
    }

    /**
     * The {@link Field}'s left edge of the field on the document.
     *
     * @return Left edge of this field.
     */
    public double getLeft() {
        return left;
    }

    /**
     * The {@link Field}'s width from left edge.
     *
     * @return Width from left edge.
     */
    public double getWidth() {
        return width;
    }

    /**
     * The {@link Field}'s height from top edge.
     *
     * @return Height from top edge.
     */
    public double getHeight() {
        return height;
    }

    /**
     * Is the {@link Field} value extracted
     *
     * @return true if field value to be extracted
     */
    @SuppressWarnings("unused")
    public boolean isExtract() {
        return extract;
    }

    /**
     * Find the field type for this field. If does not know what type it is, the default field type
     * will be returned as being a {@link FieldType#NOT_DETERMINED}.
     *
     * @return {@link FieldType} for this {@link Field}.
     */
    public FieldType getFieldType() {
        // A stored type other than NOT_DETERMINED wins, whether it came from setFieldType or from
        // an earlier derivation. Later calls to setType, setSubtype or setBinding therefore do not
        // change the result. NOT_DETERMINED is never treated as cached, so it is derived again on
        // every call.
        if (fieldType != FieldType.NOT_DETERMINED) return fieldType;

        // Null and empty strings give the same key. So a binding of "" from setFieldType counts
        // the same as no binding.
        String typeString = type == null ? "" : type;
        String subTypString = subtype == null ? "" : subtype;
        String bindingString = binding == null ? "" : binding;
        FieldType fType;

        // The key is type + "_" + subtype + binding, with null parts read as empty. For example
        // INPUT, LABEL and {signer.name} give "INPUT_LABEL{signer.name}". A non-label field that
        // carries any binding text matches no case and ends up NOT_DETERMINED.
        switch (typeString + "_" + subTypString + bindingString) {
            case FIELD_TYPE_SIGNATURE + "_" + FIELD_SUBTYPE_SIGNATURE_CAPTURE + "":
                fType = FieldType.SIGNATURE_CAPTURE;
                break;
            case FIELD_TYPE_SIGNATURE + "_" + FIELD_SUBTYPE_SIGNATURE_RAW_CAPTURE + "":
            // This key is produced by a subtype of "MOBILE_CAPTURE", since the "_" separator is
            // already part of the key.
            case FIELD_TYPE_SIGNATURE + "_MOBILE_" + FIELD_SUBTYPE_SIGNATURE_CAPTURE + "":
                fType = FieldType.SIGNATURE_CAPTURE;
                break;
            case FIELD_TYPE_SIGNATURE + "_" + FIELD_SUBTYPE_SIGNATURE_INITIALS + "":
                fType = FieldType.SIGNATURE_INITIAL;
                break;
            case FIELD_TYPE_SIGNATURE + "_" + FIELD_SUBTYPE_SIGNATURE_TAP_TO_SIGN + "":
                fType = FieldType.SIGNATURE_CLICK;
                break;
            case FIELD_TYPE_INPUT + "_" +
                    FIELD_SUBTYPE_LABEL + "":
                fType = FieldType.LABEL;
                break;
            case FIELD_TYPE_INPUT + "_" +
                    FIELD_SUBTYPE_LABEL + AUTOFILL_BINDING_SIGNING_DATE:
                fType = FieldType.AUTOFILLED_DATE;
                break;
            case FIELD_TYPE_INPUT + "_" +
                    FIELD_SUBTYPE_LABEL + AUTOFILL_BINDING_SIGNER_NAME:
                fType = FieldType.AUTOFILLED_SIGNERNAME;
                break;
            case FIELD_TYPE_INPUT + "_" +
                    FIELD_SUBTYPE_LABEL + AUTOFILL_BINDING_SIGNER_TITLE:
                fType = FieldType.AUTOFILLED_TITLE;
                break;
            case FIELD_TYPE_INPUT + "_" +
                    FIELD_SUBTYPE_LABEL + AUTOFILL_BINDING_SIGNER_COMPANY:
                fType = FieldType.AUTOFILLED_COMPANY;
                break;
            case FIELD_TYPE_INPUT + "_" +
                    FIELD_SUBTYPE_CUSTOM + "":
                fType = FieldType.CUSTOM;
                break;
            case FIELD_TYPE_INPUT + "_" +
                    FIELD_SUBTYPE_TEXTFIELD + "":
                fType = FieldType.TEXTFIELD;
                break;
            case FIELD_TYPE_INPUT + "_" +
                    FIELD_SUBTYPE_DATEPICKER + "":
                fType = FieldType.DATE_FIELD;
                break;
            case FIELD_TYPE_INPUT + "_" +
                    FIELD_SUBTYPE_TEXTAREA + "":
                fType = FieldType.TEXTAREA;
                break;
            case FIELD_TYPE_INPUT + "_" +
                    FIELD_SUBTYPE_LIST + "":
                fType = FieldType.LIST;
                break;
            case FIELD_TYPE_INPUT + "_" +
                    FIELD_SUBTYPE_CHECKBOX + "":
                fType = FieldType.CHECKBOX;
                break;
            case FIELD_TYPE_INPUT + "_" +
                    FIELD_SUBTYPE_RADIO + "":
                fType = FieldType.RADIO;
                break;
            default:
                fType = FieldType.NOT_DETERMINED;
                break;
        }
        // The result is stored even when it is NOT_DETERMINED. The check at the top of the method
        // still sends that value through derivation again on the next call.
        fieldType = fType;

        return fieldType;
    }

    /**
     * Return true or false if the {@link Field} is selected or not
     *
     * @return true if {@link Field} is selected
     */
    @SuppressWarnings("unused")
    public boolean isSelected() {
        return selected;
    }

    /**
     * Return the {@link Approval}
     *
     * @return {@link Approval} for this {@link Field}.
     */
    @SuppressWarnings("unused")
    @Nullable
    public Approval getApproval() {
        // Without a live approval listener the field has no approval.
        if (approvalListener != null && approvalListener.get() != null)
            return approvalListener.get().getApprovalForField(this);
        return null;
    }

    /**
     * Return the {@link Document} associated with {@link Field}
     *
     * @return {@link Document} associated with this {@link Field}.
     */
    @Nullable
    public Document getDocument() {
        if (documentListener != null && documentListener.get() != null)
            return documentListener.get().getDocumentForField(this);
        return null;
    }

    /**
     * Return the {@link FieldState}, what state the {@link Field} is in.
     * The state is provided by the approval listener.
     *
     * @return a {@link FieldState} for this {@link Field}, the default state is
     * {@link FieldState#NORMAL}
     */
    @SuppressWarnings("unused")
    public FieldState getState() {
        // Without a live approval listener every field is drawn as NORMAL.
        FieldState state = FieldState.NORMAL;
        if (approvalListener != null && approvalListener.get() != null)
            state = approvalListener.get().getFieldStateForField(this);
        return state;
    }

    /**
     * To test if the {@link Field} is a signature field.
     *
     * @return {@code true} if this {@link Field} is a capture, click to sign or initial field
     */
    boolean isTypeSignature() {
        return getFieldType() == FieldType.SIGNATURE_CAPTURE || getFieldType()
                == FieldType.SIGNATURE_INITIAL || getFieldType() ==
                FieldType.SIGNATURE_CLICK;
    }

    /**
     * This {@link Field}'s unique ID, made of the {@link Document} ID, the {@link Approval} ID
     * and the {@link Field} ID.
     *
     * @return a unique {@code String} for this {@link Field}, {@code null} without document or approval
     */
    @SuppressWarnings("unused")
    @Nullable
    public String getUniqeID() {
        // The document and approval are both looked up through the listeners. Either one missing
        // gives null.
        if (getDocument() != null && getApproval() != null)
            return generateUniqueID(getDocument().getId(), getApproval().getId(), id);

        return null;
    }

    /**
     * Return the {@link Validation} that this {@link Field} holds
     *
     * @return the validation for this field
     */
    @SuppressWarnings("unused")
    public Validation getValidation() {
        return validation;
    }

    /**
     * @return true if {@link Field} needs to be shown in signing mode
     */
    public boolean needsDisplayInSigningMode() {
        return needsDisplayInSigningMode;
    }

    /**
     * @return True if this field has a non-empty group name
     */
    @SuppressWarnings("WeakerAccess")
    public boolean hasGroup() {
        return groupName().length() > 0;
    }

    /**
     * The group name is the first {@code enum} value of the {@link Validation}, or the localized
     * default name if there is none.
     *
     * @return String group name
     */
    public String groupName() {
        // Enum entries are cast to String, so the first entry must be a String.
        if (getValidation() != null && getValidation().getEnum() != null && getValidation().getEnum().size() > 0) {
            return (String) getValidation().getEnum().get(0);
        }
        return RenbeDex.getApplicationContext().getResources().getString(R.string.DEFAULT);
    }

    /**
     * The associated {@link Role} of this {@link Field}.
     *
     * @return {@link Role} if there is one or {@code null}
     */
    @Nullable
    public Role getRole() {
        if (roleListener != null && roleListener.get() != null)
            return roleListener.get().getRoleForField(this);
        return null;
    }

    /**
     * Tells where the given point lies relative to this {@link Field}: outside, inside, on an
     * edge or on a corner, using the geo tolerance around the field rect.
     *
     * @param point point in document coordinates
     * @return new state for touched point
     */
    @SuppressWarnings("WeakerAccess")
    public FieldGeo getFieldGeoForLocation(Point point) {
        double x = point.x;
        double y = point.y;

        // The outer band is half the tolerance on every side. With the default 10 a left edge hit
        // spans left-5 to left+5. On a field 20 units wide or narrower it spans only left-5 to
        // left.
        double geoToleranceOver2 = geoTolerance / 2.0;
        double leftTol = geoToleranceOver2;
        double rightTol = geoToleranceOver2;
        double cornerTol = geoToleranceOver2;
        double bottomTol = geoToleranceOver2;

        // No inner tolerance when the field is too small for it
        if (this.width <= this.geoTolerance * 2.0) rightTol = 0;
        if (this.height <= this.geoTolerance * 2.0) bottomTol = 0;

        // The checks run from the broadest area to the narrowest and each one overwrites the last.
        // Corners therefore win over edges, and edges win over INSIDE. Reordering them changes
        // which handle a touch grabs.
        FieldGeo geoFieldState = FieldGeo.OUTSIDE;

        // Check if tap inside object
        if (x >= this.left && x <= this.left + this.width && y >= this.top && y <= this.top + this.height)
            geoFieldState = FieldGeo.INSIDE;

        // Check if tap on object
        if (x >= this.left - leftTol && x <= this.left + rightTol && y >= this.top && y <= this.top + this.height)
            geoFieldState = FieldGeo.EDGE_LEFT;

        // Check if tap on object
        if (x >= this.left + this.width - rightTol && x <= this.left + this.width + leftTol && y >= this.top && y <= this.top + this.height)
            geoFieldState = FieldGeo.EDGE_RIGHT;

        // Check if tap on object
        if (x >= this.left && x <= this.left + this.width && y >= this.top - cornerTol && y <= this.top + bottomTol)
            geoFieldState = FieldGeo.EDGE_TOP;

        // Check if tap on object
        if (x >= this.left && x <= this.left + this.width && y >= this.top + this.height - bottomTol && y <= this.top + this.height + cornerTol)
            geoFieldState = FieldGeo.EDGE_BOTTOM;

        // Check if tap on object
        if (x >= this.left - leftTol && x <= this.left + rightTol && y >= this.top - cornerTol && y <= this.top + bottomTol)
            geoFieldState = FieldGeo.CORNER_TOP_LEFT;

        // Check if tap on object
        if (x >= this.left - leftTol && x <= this.left + rightTol && y >= this.top + this.height - bottomTol && y <= this.top + this.height + cornerTol)
            geoFieldState = FieldGeo.CORNER_BOTTOM_LEFT;

        // Check if tap on object
        if (x >= this.left + this.width - rightTol && x <= this.left + this.width + leftTol && y >= this.top - cornerTol && y <= this.top + bottomTol)
            geoFieldState = FieldGeo.CORNER_TOP_RIGHT;

        // Check if tap on object
        if (x >= this.left + this.width - rightTol && x <= this.left + this.width + leftTol && y >= this.top + this.height - bottomTol && y <= this.top + this.height + cornerTol)
            geoFieldState = FieldGeo.CORNER_BOTTOM_RIGHT;

        return geoFieldState;
    }

    /**
     * Move and resize the {@link Field} frame by the given deltas. The size is kept at least
     * 1/3 of the standard size of the field type, checkboxes and radio buttons keep their
     * standard size. Nothing changes if the new frame would come closer than 5 units to the
     * document edges.
     *
     * @param deltaX      horizontal move
     * @param deltaY      vertical move
     * @param deltaWidth  width change
     * @param deltaHeight height change
     * @param docLimitX   document width
     * @param docLimitY   document height
     */
    public void transformFrame(double deltaX, double deltaY, double deltaWidth, double deltaHeight,
                               double docLimitX, double docLimitY) {
        int defWidthInt = getFieldType().getStandardWidth();
        Double defWidth = (double) defWidthInt;
        int defHeightInt = getFieldType().getStandardHeight();
        Double defHeight = (double) defHeightInt;

        // The frame must stay at least 5 units inside the document on every side.
        double limitXMax = docLimitX - 5;
        double limitYMax = docLimitY - 5;
        double limitYMin = 5;
        double limitXMin = 5;

        double dX = this.left + deltaX;
        double dY = this.top + deltaY;
        // The size never drops below a third of the standard size. For most types that is 270 / 3
        // = 90 wide and 60 / 3 = 20 high.
        double dWidth = Math.max(defWidth / 3.0, this.width + deltaWidth);
        double dHeight = Math.max(defHeight / 3.0, this.height + deltaHeight);

        // Handle size for Radio buttons and Checkboxes, no resize change size to default
        if (getFieldType() == FieldType.CHECKBOX || getFieldType() == FieldType.RADIO) {
            // Checkboxes and radios always take their standard 20 by 20 size, whatever the deltas
            // say.
            dWidth = getFieldType().getStandardWidth();
            dHeight = getFieldType().getStandardHeight();
        }

        // Keep the frame inside the horizontal document limits
        if (dX < limitXMin || (dX + dWidth) > limitXMax) {
            return;
        }

        // Keep the frame inside the vertical document limits
        if (dY < limitYMin || (dY + dHeight) > limitYMax) {
            return;
        }

        this.left = dX;
        this.top = dY;
        this.width = dWidth;
        this.height = dHeight;

        // The size limits were computed for the old frame, so they are recomputed on the next
        // NORMAL draw.
        shouldUpdateTextSizes = true;
    }

    /**
     * Prepare the {@link Paint} objects of the {@link Field} for drawing with the given color.
     * Signed and accepted fields use the signed field color instead.
     *
     * @param color color of the field
     */
    public void prepareWithColor(int color) {
        FieldState state = getState();
        int fieldColor = color;

        // Signed and accepted fields ignore the color passed in. The override is stored in
        // fieldColor below, so updateAppearance keeps it.
        if (state == FieldState.SIGNED || state == FieldState.ACCEPTED)
            fieldColor = Util.getColorForSignedField();

        // Sizes and fonts are set first. Colors come after fieldColor is assigned, because
        // updateFieldColors reads the field and not the argument.
        setupPaintObjects();

        this.fieldColor = fieldColor;

        updateFieldColors();
    }


    void updateAppearance() {
        // Redraws with the stored color, which repeats the state check and the text size fitting.
        prepareWithColor(this.fieldColor);
    }

    private void updateFieldColors() {
        int color = this.fieldColor;
        // The color is mixed 40 % with 60 % black for text and strokes. Pure red (255,0,0) becomes
        // about (102,0,0).
        int fullysaturatedColor = ColorUtils.blendARGB(color, Color.BLACK, 0.6f);
        // Blending 85 % toward white gives the fill. Pure red becomes about (255,217,217).
        int lightColor = ColorUtils.blendARGB(color, Color.WHITE, 0.85f);

        // Update color of the items
        borderPaint.setColor(color);
        fieldInputBorderPaint.setColor(color);
        backgroundPaint.setColor(lightColor);
        iConBackgroundPaint.setColor(color);

        // The icon glyph is white on dark colors and black otherwise, so it stays readable on the
        // icon fill.
        if (Util.isColorDark(color))
            iConTextPaint.setColor(Color.WHITE);
        else
            iConTextPaint.setColor(Color.BLACK);

        headerTextPaint.setColor(fullysaturatedColor);
        bodyTextPaint.setColor(fullysaturatedColor);
        drawnSignaturePaint.setColor(fullysaturatedColor);

        cornerBackgroundPaint.setColor(color);

        // The error bar is always the red resource color, whatever the field color.
        int red = ContextCompat.getColor(RenbeDex.getApplicationContext(), R.color.textColorRed);
        errorBarPaint.setColor(red);
    }

    private void setupPaintObjects() {
        // Setup Paint object for border
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(borderWidth);

        // Setup Paint object for border
        fieldInputBorderPaint.setStyle(Paint.Style.STROKE);
        fieldInputBorderPaint.setStrokeWidth(borderWidth);

        // Setup Paint object for field background
        backgroundPaint.setStyle(Paint.Style.FILL);

        // Setup Paint object for icon background area
        iConBackgroundPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        iConBackgroundPaint.setStrokeWidth(borderWidth);

        // We calc the text here but draw it after we know its position
        iConTextPaint.setStyle(Paint.Style.STROKE);
        iConTextPaint.setTextSize(iConTextSize);
        // If a font cannot be loaded the paint keeps its previous typeface.
        Typeface iconFont = Util.getFontFromResources(R.raw.ios_esl_font);
        if (iconFont != null)
            iConTextPaint.setTypeface(iconFont);
        iConTextPaint.setTextAlign(Paint.Align.CENTER);

        // We calc the text here but draw it after we know its position
        headerTextPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        headerTextPaint.setTextSize(headerTextSize);
        Typeface headerFont = Util.getFontFromResources(R.raw.roboto_regular);
        if (headerFont != null)
            headerTextPaint.setTypeface(headerFont);

        // Now we know the text here to recalculate it for text size
        float iConAreaWidth = getIconAreaWidth();
        // Example for a 270 by 60 signature field: the icon area is 59.4, so text may use (270 -
        // 59.4) * 0.9 = 189.54 units. The body text reuses this limit.
        float headerTextMaxWidth = ((float) this.width - iConAreaWidth) * 0.9f;
        calcedHeaderSize = updateTextSizeToFitWidth(getHeaderText(), headerTextPaint, headerTextMaxWidth);
        // The height fit starts from the size the width fit left in headerTextPaint. The result
        // therefore meets both limits, and overwriting calcedHeaderSize loses nothing.
        calcedHeaderSize = updateTextSizeToFitHeight(getHeaderText(), headerTextPaint, (float) this.height * 0.4f);

        // We calc the text here but draw it after we know its position
        bodyTextPaint.setStyle(Paint.Style.STROKE);
        bodyTextPaint.setTextSize(bodyTextSize);

        // The body text of a selected field uses the regular weight, and other fields use light.
        Typeface bodyFont = Util.getFontFromResources(selected ? R.raw.roboto_regular : R.raw.roboto_light);
        if (bodyFont != null)
            bodyTextPaint.setTypeface(bodyFont);

        // The longest line is picked by character count, not measured width. A short line of wide
        // glyphs can still overflow.
        String[] bodyTextSplit = getBodyText().split("\n");
        String bodyTextLongest = "";
        for (String bodyText : bodyTextSplit) {
            if (bodyText.length() > bodyTextLongest.length()) bodyTextLongest = bodyText;
        }

        calcedBodySize = updateTextSizeToFitWidth(bodyTextLongest, bodyTextPaint, headerTextMaxWidth);
        calcedBodySize = updateTextSizeToFitHeight(bodyTextLongest, bodyTextPaint, (float) this.height * 0.4f);

        // Text areas replace the single line fit with one that makes all lines fit the height.
        if (getFieldType() == FieldType.TEXTAREA && value != null)
            updateCalculatedBodyTextSize(value.split("\n"));

        // Setup Paint object signature
        drawnSignaturePaint.setStyle(Paint.Style.STROKE);
        drawnSignaturePaint.setStrokeWidth(signatureStrokeWidth);
        // A corner radius of 15 rounds the joints between the captured points.
        CornerPathEffect effect = new CornerPathEffect(15f);
        drawnSignaturePaint.setPathEffect(effect);
        drawnSignaturePaint.setStrokeCap(Paint.Cap.ROUND);
        drawnSignaturePaint.setStrokeJoin(Paint.Join.ROUND);

        // Setup Paint object background corner shape
        cornerBackgroundPaint.setStyle(Paint.Style.FILL);

        // Setup Paint object for error bar
        errorBarPaint.setStyle(Paint.Style.STROKE);
        errorBarPaint.setStrokeWidth(errorBarWidth);
    }

    /**
     * Draw the {@link Field} on the {@link Canvas} according to its {@link FieldState}.
     */
    public void drawOnCanvas(Canvas canvas, float scaleValue, float xOffset, float yOffset) {
        // These must be set before any path helper runs. Every position is a document unit times
        // the scale plus this offset.
        modifierX = xOffset;
        modifierY = yOffset;

        switch (getState()) {
            case NORMAL:
                drawFieldForModeNormal(canvas, scaleValue);
                break;
            case ACCEPTED:
                drawFieldForModeAccepted(canvas, scaleValue);
                break;
            case SIGNED:
                drawFieldForModeSigned(canvas, scaleValue);
                break;
        }
    }

    private void drawFieldForModeSigned(Canvas canvas, float scaleValue) {
        // No background or border is drawn for a signed field. Radios and checkboxes show their
        // mark only when the value is "X".
        if (getFieldType() == FieldType.SIGNATURE_CAPTURE ||
                getFieldType() == FieldType.SIGNATURE_INITIAL ||
                getFieldType() == FieldType.SIGNATURE_CLICK) {
            if (signatureLogo != null) drawSignatureLogo(canvas, scaleValue);
        } else if (getFieldType() == FieldType.RADIO) {
            if (value != null && value.equals("X")) drawFilledRadioButton(canvas, scaleValue);
        } else if (getFieldType() == FieldType.CHECKBOX) {
            if (value != null && value.equals("X")) drawCheckedCheckbox(canvas, scaleValue);
        }

        // Draw the drawn signature
        if (getFieldType() == FieldType.SIGNATURE_CAPTURE && value != null) {
            drawHandwrittenSignature(canvas, scaleValue);
            drawHeaderText(canvas, scaleValue);
        } else {
            drawHeaderText(canvas, scaleValue);
            drawBodyText(canvas, scaleValue);
        }
    }

    private void drawFieldForModeAccepted(Canvas canvas, float scaleValue) {
        drawBackground(canvas, scaleValue);

        // What to draw depends on text saved, singed image or type of field
        if (selected) {
            drawBackgroundBorder(canvas, scaleValue);
            drawSelectionCorners(canvas, scaleValue);

            if (getFieldType() == FieldType.RADIO || getFieldType() == FieldType.CHECKBOX)
                drawFieldShape(canvas, scaleValue);
        } else {
            if (getFieldType() == FieldType.CHECKBOX) {
                drawFieldShape(canvas, scaleValue);
                if (value != null && value.equals("X")) drawCheckedCheckbox(canvas, scaleValue);
            } else if (getFieldType() == FieldType.RADIO) {
                drawFieldShape(canvas, scaleValue);
                if (value != null && value.equals("X")) drawFilledRadioButton(canvas, scaleValue);
            }
        }

        if (getFieldType().hasIconToShow()) {
            drawIcon(canvas, scaleValue);
        }

        // Draw the drawn signature
        if (getFieldType() == FieldType.SIGNATURE_CAPTURE && value != null) {
            drawHandwrittenSignature(canvas, scaleValue);
        } else if (isSingleLineText()) {
            drawBodyText(canvas, scaleValue);
        } else {
            drawHeaderText(canvas, scaleValue);
            drawBodyText(canvas, scaleValue);
        }

        if (isMissingValue) drawErrorBar(canvas, scaleValue);
    }

    private void drawFieldForModeNormal(Canvas canvas, float scaleValue) {
        // The text sizes are recomputed once after a move or resize. These calls replace the sizes
        // computed in setupPaintObjects.
        if (shouldUpdateTextSizes) {
            updateCalculatedHeaderTextSize(getHeaderText());
            updateCalculatedBodyTextSize(getBodyText());
            shouldUpdateTextSizes = false;
        }

        drawBackground(canvas, scaleValue);

        // What to draw depends on text saved, singed image or type of field
        if (selected) {
            drawBackgroundBorder(canvas, scaleValue);
            drawSelectionCorners(canvas, scaleValue);

            if (getFieldType() == FieldType.RADIO || getFieldType() == FieldType.CHECKBOX)
                drawFieldShape(canvas, scaleValue);
        } else {
            if (getFieldType() == FieldType.CHECKBOX) {
                drawFieldShape(canvas, scaleValue);
                if (value != null && value.equals("X")) drawCheckedCheckbox(canvas, scaleValue);
            } else if (getFieldType() == FieldType.RADIO) {
                drawFieldShape(canvas, scaleValue);
                if (value != null && value.equals("X")) drawFilledRadioButton(canvas, scaleValue);
            }
        }

        if (getFieldType().hasIconToShow()) {
            drawIcon(canvas, scaleValue);
        }

        // Draw text, header, body or both
        drawHeaderText(canvas, scaleValue);
        // Autofill fields show only their header before signing.
        if (!getFieldType().isAutoFill()) {
            // Draw text, header, body or both
            drawBodyText(canvas, scaleValue);
        }

        if (getFieldType() == FieldType.CHECKBOX) {
            if (value != null && value.equals("X")) drawCheckedCheckbox(canvas, scaleValue);
        } else if (getFieldType() == FieldType.RADIO) {
            if (value != null && value.equals("X")) drawFilledRadioButton(canvas, scaleValue);
        }

        // Without a live role listener the field is drawn as in EDIT mode.
        TransactionViewModel.DisplayMode mode = TransactionViewModel.DisplayMode.EDIT;
        if (roleListener != null && roleListener.get() != null) {
            Transaction transaction = roleListener.get().getTransactionForField(this);
            mode = TransactionViewModel.getDisplayMode(transaction);
        }

        // The error bar wins over the border. The border only marks fields needing input outside
        // EDIT mode.
        if ((mode == TransactionViewModel.DisplayMode.SIGNING ||
                mode == TransactionViewModel.DisplayMode.EDIT) && isMissingValue)
            drawErrorBar(canvas, scaleValue);
        else if (mode != TransactionViewModel.DisplayMode.EDIT && getFieldType().requireUserInput())
            drawBlackBorder(canvas, scaleValue);
    }

    private void drawBackground(Canvas canvas, float scaleValue) {
        canvas.drawPath(getBackgroundPath(scaleValue), backgroundPaint);
    }

    private void drawFieldShape(Canvas canvas, float scaleValue) {
        Path path = getBorderPath(scaleValue);
        borderPaint.setStrokeWidth(borderWidth * scaleValue);
        canvas.drawPath(path, borderPaint);
    }

    private void drawBackgroundBorder(Canvas canvas, float scaleValue) {
        Path path = getBackgroundPath(scaleValue);
        borderPaint.setStrokeWidth(borderWidth * scaleValue);
        canvas.drawPath(path, borderPaint);
    }

    private void drawBlackBorder(Canvas canvas, float scaleValue) {
        Path path = getBorderPath(scaleValue);
        fieldInputBorderPaint.setStrokeWidth(borderWidth * scaleValue);
        canvas.drawPath(path, fieldInputBorderPaint);
    }

    private void drawSelectionCorners(Canvas canvas, float scaleValue) {
        Path cornerDotPath = getCornerDotPath(scaleValue);
        canvas.drawPath(cornerDotPath, cornerBackgroundPaint);
    }

    private void drawSignatureLogo(Canvas canvas, float scaleValue) {
        // The logo is centered 30 % across the field and halfway down.
        float xPos = (float) (this.left + (this.width * 0.3f)) * scaleValue + modifierX;
        float yPos = (float) (this.top + (this.height / 2.0)) * scaleValue + modifierY;

        float imagePixHeight = 0;
        float imagePixWidth = 0;
        if (signatureLogo != null) {
            imagePixHeight = signatureLogo.getHeight();
            imagePixWidth = signatureLogo.getWidth();
        }

        // For a field 60 high, a logo 200 px high and scale 2: min(90, 300) * 2 = 180, so the
        // ratio is 0.9. The logo is never drawn taller than 1.5 times its own size.
        float desiredHeight = Math.min((float) this.height * 1.5f, imagePixHeight * 1.5f) * scaleValue;
        // A zero height image keeps ratio 1 rather than dividing by zero.
        float percentageOfImageSize = imagePixHeight == 0 ? 1f : desiredHeight/imagePixHeight;

        Matrix scaleMatrix = new Matrix();
        scaleMatrix.postScale(percentageOfImageSize, percentageOfImageSize);

        // Only reached with a non-null logo, because the only caller checks it first. A new bitmap
        // is made on every draw.
        Bitmap imageToDraw = Bitmap.createBitmap(signatureLogo, 0, 0,
                (int) imagePixWidth,
                (int) imagePixHeight,
                scaleMatrix,
                false);

        // This shifts the top left corner so the scaled image is centered on the point.
        xPos -= imageToDraw.getWidth() / 2;
        yPos -= imageToDraw.getHeight() / 2;

        canvas.drawBitmap(imageToDraw, xPos, yPos, null);
    }

    private void drawHandwrittenSignature(Canvas canvas, float scaleValue) {
        // Fit the captured signature path into the field rect right of the icon area
        double widthShape = ((double) this.width - (double) getIconAreaWidth()) * 0.9;
        double heightShape = this.height * 0.9;
        double xPos = this.left + (double) getIconAreaWidth() + ((double) this.width - (double) getIconAreaWidth()) * 0.05;
        double yPos = this.top + this.height * 0.05;

        // Scale the height and width of the path to match the forced size we need to fit into
        float xPosFloat = (float) xPos * scaleValue + modifierX;
        float yPosFloat = (float) yPos * scaleValue + modifierY;

        RectF oldRect = new RectF();
        RectF newRect = new RectF(xPosFloat, yPosFloat, xPosFloat + (float) widthShape * scaleValue,
                yPosFloat + (float) heightShape * scaleValue);

        // The path is parsed from the stored value once, on the first draw, and kept.
        if (signaturePath == null)
            signaturePath = CaptureSignatureView.pathForRawFormat(this.value, true);

        signaturePath.computeBounds(oldRect, true);

        Matrix scaleMatrix = new Matrix();
        // The path is mapped from its own current bounds to the target rect, and the transform is
        // applied in place. Repeated draws at a new scale or offset land in the new rect instead
        // of adding up. CENTER keeps the aspect ratio.
        scaleMatrix.setRectToRect(oldRect, newRect, Matrix.ScaleToFit.CENTER);
        signaturePath.transform(scaleMatrix);

        // Draw the transformed path
        drawnSignaturePaint.setStrokeWidth(signatureStrokeWidth * scaleValue);
        canvas.drawPath(signaturePath, drawnSignaturePaint);
    }

    @SuppressWarnings("ConstantConditions")
    private void drawHeaderText(Canvas canvas, float scaleValue) {
        // Radios and checkboxes have no text, only their shape.
        if (getFieldType() == FieldType.RADIO || getFieldType() == FieldType.CHECKBOX) return;
        String headerText = getHeaderText();
        float iConWidth = getIconAreaWidth();

        headerTextPaint.setTextSize(calcedHeaderSize * scaleValue);
        Rect textRect = getTextBoundsFromPaint(headerText, headerTextPaint);

        float headerYLoc;
        // A single line is centered vertically, and two line text puts the header in the top
        // quarter.
        if (isSingleLineText())
            headerYLoc = (float) (this.top + (this.height / 2.0)) * scaleValue + textRect.height() / 2f + modifierY;
        else
            headerYLoc = (float) (this.top + (this.height / 4.0)) * scaleValue + textRect.height() / 2f + modifierY;

        if (getFieldType() == FieldType.TEXTAREA && !isSingleLineText()) {
            headerYLoc = (float) (this.top + 15.0) * scaleValue + textRect.height() / 2f + modifierY;
        }

        headerY = headerYLoc;

        float headerXLoc = ((float) this.left + iConWidth + textMargin) * scaleValue + modifierX;
        // Signed initials are centered across the whole field, which has no icon area once signed.
        if (getFieldType() == FieldType.SIGNATURE_INITIAL && getState() == FieldState.SIGNED) {
            headerXLoc = (float) (this.left + (this.width / 2.0)) * scaleValue + modifierX;
            headerTextPaint.setTextAlign(Paint.Align.CENTER);
        }

        canvas.drawText(headerText, headerXLoc, headerYLoc, headerTextPaint);
    }

    @SuppressWarnings("ConstantConditions")
    private void drawBodyText(Canvas canvas, float scaleValue) {
        if (getFieldType() == FieldType.RADIO || getFieldType() == FieldType.CHECKBOX) return;

        String bodyText = getBodyText();
        // String.split drops trailing empty strings. Trailing newlines add no lines, and "\n"
        // alone gives no lines at all.
        String[] bodyNewLineSplit = bodyText.split("\n");

        float iConWidth = getIconAreaWidth();

        bodyTextPaint.setTextSize(calcedBodySize * scaleValue);
        Rect bodyRect = getTextBoundsFromPaint(bodyText, bodyTextPaint);

        // This measures the header line height at the size drawHeaderText last set, so it depends
        // on the header being drawn first.
        Rect textRect = getTextBoundsFromPaint("Dummy text", headerTextPaint);

        float bodyYLoc;
        if (isSingleLineText())
            bodyYLoc = (float) (this.top + (this.height / 2.0)) * scaleValue + bodyRect.height() / 2f + modifierY;
        else
            bodyYLoc = (float) (this.top + (this.height * 3.0 / 4.0)) * scaleValue + bodyRect.height() / 2f + modifierY;

        float bodyXLoc = ((float) this.left + iConWidth + textMargin) * scaleValue + modifierX;

        double lineHeight = bodyRect.height();

        // Text areas start their text at the top of the field, below the header if there is one
        if (getFieldType() == FieldType.TEXTAREA) {
            if (isSingleLineText()) {
                bodyYLoc = (float) (this.top + 15.0) * scaleValue + bodyRect.height() / 2f + modifierY;
            } else {
                headerY =  (float) (this.top + 15.0) * scaleValue + textRect.height() / 2f + modifierY;
                // In a two line text area the body starts one header line plus 15 scaled units
                // below the top margin.
                bodyYLoc = headerY + bodyRect.height() / 2f + 15f * scaleValue;
            }
        }

        // Loop through all lines of the body text and draw each line below the previous one
        for (String currentBodyText : bodyNewLineSplit) {
            canvas.drawText(currentBodyText, bodyXLoc, bodyYLoc, bodyTextPaint);
            // Each line moves down 1.2 times the measured height, the same step the size fit
            // assumes.
            bodyYLoc += lineHeight * 1.2;
        }
    }

    private void drawIcon(Canvas canvas, float scaleValue) {
        float iConWidth = getIconAreaWidth();

        // We calc the text here but draw it after we know its position
        iConTextPaint.setTextSize(iConTextSize * scaleValue);
        String textToPIcturize = getFieldType().getIconCharachter();
        // The glyph must fit within 80 % of the smaller of the field height and the icon area
        // width.
        float iconTextMaxWidth = ((float) Math.min(this.height, iConWidth)) * scaleValue * 0.8f;
        // The return value is unused, but the paint's size has already been shrunk.
        updateTextSizeToFitWidth(textToPIcturize, iConTextPaint, iconTextMaxWidth);
        Rect textRect = getTextBoundsFromPaint(textToPIcturize, iConTextPaint);
        float textxLoc = ((float) this.left + iConWidth / 2f) * scaleValue + modifierX;
        float textyLoc = (float) (this.top + (this.height / 2.0)) * scaleValue + textRect.height() / 2 + modifierY;

        canvas.drawPath(getIconAreaPath(scaleValue), iConBackgroundPaint);
        canvas.drawText(textToPIcturize, textxLoc, textyLoc, iConTextPaint);
    }

    private void drawFilledRadioButton(Canvas canvas, float scaleValue) {
        // The radio dot is filled with the header text paint, so it has the header text color.
        canvas.drawPath(getRadioButtonSelectedPath(scaleValue), headerTextPaint);
    }

    private void drawCheckedCheckbox(Canvas canvas, float scaleValue) {
        // The checkbox X uses the body paint with a stroke scaled like the border.
        bodyTextPaint.setStrokeWidth(borderWidth * scaleValue);
        canvas.drawPath(getCheckBoxSelectedPath(scaleValue), bodyTextPaint);
    }

    private void drawErrorBar(Canvas canvas, float scaleValue) {
        Path borderPath = getErrorBarPAth(scaleValue);
        errorBarPaint.setStrokeWidth(errorBarWidth * scaleValue);
        canvas.drawPath(borderPath, errorBarPaint);
    }

    private Path getBorderPath(float scale) {
        if (getFieldType() == FieldType.RADIO) {
            // The radio circle's radius is half the smaller side. A 20 by 20 radio at scale 1 gets
            // radius 10.
            float selectionRadius = ((float) Math.min(this.width, this.height)) * scale / 2f;
            Path path = new Path();
            path.addCircle(((float) (this.left + this.width / 2.0)) * scale + modifierX, ((float) (this.top + this.height / 2.0)) * scale + modifierY, selectionRadius, Path.Direction.CW);
            return path;
        } else {
            Path path = new Path();
            path.moveTo(((float) this.left) * scale + modifierX, ((float) this.top) * scale + modifierY);
            path.lineTo(((float) this.left + (float) this.width) * scale + modifierX, ((float) this.top) * scale + modifierY);
            path.lineTo(((float) this.left + (float) this.width) * scale + modifierX, ((float) this.top + (float) this.height) * scale + modifierY);
            path.lineTo(((float) this.left) * scale + modifierX, ((float) this.top + (float) this.height) * scale + modifierY);
            path.close();
            return path;
        }
    }

    private Path getBackgroundPath(float scale) {
        if (getFieldType() == FieldType.RADIO || getFieldType() == FieldType.CHECKBOX) {
            // Radio and checkbox backgrounds reach 6 units past every side, so a 20 by 20 box gets
            // a 32 by 32 background.
            float offset = 6f;
            float doubleOffset = 6f;
            Path path = new Path();
            path.moveTo(((float) (this.left - offset)) * scale + modifierX, ((float) (this.top - offset)) * scale + modifierY);
            path.lineTo(((float) this.left + (float) this.width + doubleOffset) * scale + modifierX, ((float) (this.top - offset)) * scale + modifierY);
            path.lineTo(((float) this.left + (float) this.width + doubleOffset) * scale + modifierX, ((float) this.top + (float) this.height + doubleOffset) * scale + modifierY);
            path.lineTo(((float) (this.left - offset)) * scale + modifierX, ((float) this.top + (float) this.height + doubleOffset) * scale + modifierY);
            path.close();
            return path;
        } else {
            return getBorderPath(scale);
        }
    }

    private Path getErrorBarPAth(float scale) {
        // The error bar follows the background outline, including the enlarged area around radios
        // and checkboxes.
        return getBackgroundPath(scale);
    }

    private Path getIconAreaPath(float scale) {
        Path path = new Path();

        // Types without an icon get an empty path, which draws nothing.
        if (!getFieldType().hasIconToShow()) return path;

        path.moveTo(((float) this.left) * scale + modifierX, ((float) this.top) * scale + modifierY);
        path.lineTo(((float) this.left + getIconAreaWidth()) * scale + modifierX, ((float) this.top) * scale + modifierY);
        path.lineTo(((float) this.left + getIconAreaWidth()) * scale + modifierX, ((float) this.top + (float) this.height) * scale + modifierY);
        path.lineTo(((float) this.left) * scale + modifierX, ((float) this.top + (float) this.height) * scale + modifierY);
        path.close();
        return path;
    }

    private Path getCornerDotPath(float scale) {
        Path path = new Path();

        if (getFieldType() == FieldType.RADIO || getFieldType() == FieldType.CHECKBOX) {
            return path;
        } else {
            float centerX = ((float) (this.left + this.width)) * scale + modifierX;
            float centerY = ((float) (this.top + this.height)) * scale + modifierY;

            // The corner handle is not scaled and stays 20 px square at every zoom. It is centered
            // on the bottom right corner.
            path.addRect(centerX - cornerDotRadius, centerY - cornerDotRadius, centerX + cornerDotRadius, centerY + cornerDotRadius, Path.Direction.CW);

            return path;
        }
    }

    private Path getRadioButtonSelectedPath(float scale) {
        float selectionRadius = (((float) Math.min(this.width, this.height)) * scale / 2f) * 0.5f;
        Path path = new Path();
        path.addCircle(((float) (this.left + this.width / 2.0)) * scale + modifierX, ((float) (this.top + this.height / 2.0)) * scale + modifierY, selectionRadius, Path.Direction.CW);

        return path;
    }

    private Path getCheckBoxSelectedPath(float scale) {
        Path path = new Path();
        // The check mark is an X made of the two diagonals.
        path.moveTo(((float) this.left) * scale + modifierX, ((float) this.top) * scale + modifierY);
        path.lineTo(((float) this.left + (float) this.width) * scale + modifierX, ((float) this.top + (float) this.height) * scale + modifierY);
        path.moveTo(((float) this.left + (float) this.width) * scale + modifierX, ((float) this.top) * scale + modifierY);
        path.lineTo(((float) this.left) * scale + modifierX, ((float) this.top + (float) this.height) * scale + modifierY);
        return path;
    }

    private float getIconAreaWidth() {
        // Signed fields and types without an icon have no icon area, so their text starts at the
        // left edge.
        if (!getFieldType().hasIconToShow() || getState() == FieldState.SIGNED) return 0f;
        float iconAreaWidth = (float) this.getWidth() * iconWidthPercentage;
        // The area is 22 % of the width, capped at the height. At 270 by 60 it is 59.4; at 400 by
        // 60 it would be 88, capped to 60.
        if (iconAreaWidth > (float) this.getHeight()) iconAreaWidth = (float) this.getHeight();
        return iconAreaWidth;
    }

    @SuppressWarnings("ConstantConditions")
    private String getHeaderText() {
        String headerText = "";

        Role role = null;
        if (roleListener != null && roleListener.get() != null)
            role = roleListener.get().getRoleForField(this);

        switch (getState()) {
            case NORMAL:
                switch (getFieldType()) {
                    case CUSTOM:
                        // Custom fields show the role's display name for the field name. They fall
                        // back to the type description when that name is empty.
                        if (role == null) {
                            if (this.name == null || this.name.isEmpty())
                                headerText = getFieldType().getDescription();
                            else headerText = this.name;
                        } else {
                            headerText = role.getCustomFieldDisplayName(this.getName());
                            if (headerText.isEmpty()) headerText = getFieldType().getDescription();
                        }
                        break;
                    case SIGNATURE_CAPTURE:
                    case SIGNATURE_CLICK:
                    case SIGNATURE_INITIAL:
                        headerText = getFieldType().getDescription();
                        break;
                    default:
                        // Other types get a header only in EDIT mode, or when they are autofill
                        // fields. Without a role listener the header stays empty.
                        if (roleListener != null && roleListener.get() != null) {
                            Transaction transaction = roleListener.get().getTransactionForField(this);
                            if (TransactionViewModel.getDisplayMode(transaction)
                                    == TransactionViewModel.DisplayMode.EDIT) {
                                if (this.name == null || this.name.isEmpty())
                                    headerText = getFieldType().getDescription();
                                else headerText = this.name;
                            } else if (getFieldType().isAutoFill()) {
                                if (this.name == null || this.name.isEmpty())
                                    headerText = getFieldType().getDescription();
                                else headerText = this.name;
                            }
                        }
                        break;
                }
                break;
            case ACCEPTED:
                break;
            case SIGNED:
                switch (getFieldType()) {
                    case SIGNATURE_CAPTURE:
                    case SIGNATURE_CLICK:
                        // The role display name follows the localized "signed by" text. Without a
                        // role only that text and a space remain.
                        headerText = role == null ? "" : role.getDisplayName();
                        headerText = RenbeDex.getApplicationContext().getResources().getString(R.string.eSignedBy) + " " + headerText;
                        break;
                    case SIGNATURE_INITIAL:
                        headerText = role == null ? "" : role.getInitials();
                        break;
                }
                break;
        }

        // Role getters may return null, so the header is never null.
        if (headerText == null) headerText = "";

        return headerText;
    }

    @SuppressWarnings("ConstantConditions")
    private String getBodyText() {
        Role role = null;
        if (roleListener != null && roleListener.get() != null)
            role = roleListener.get().getRoleForField(this);

        FieldState state = getState();
        String bodyText = "";
        Date signedDate = approvalListener != null && approvalListener.get() != null ?
                approvalListener.get().getSignDateForField(this) : null;
        String displayName = role == null ? "" : role.getDisplayName();
        String title = role == null ? "" : role.getTitle();
        String company = role == null ? "" : role.getCompany();
        // Null and empty values both become "", so the cases below never see null.
        String value = this.value == null || this.value.isEmpty() ? "" : this.value;
        switch (state) {
            case NORMAL:
                switch (getFieldType()) {
                    case DATE_FIELD:
                        bodyText = value;
                        // Without a value the date pattern is shown as placeholder
                        if (bodyText.isEmpty() && validation != null && validation.getPattern() != null)
                            bodyText = validation.getPattern().toUpperCase();
                        break;
                    case SIGNATURE_CAPTURE:
                        bodyText = displayName;
                        break;
                    case SIGNATURE_CLICK:
                        bodyText = displayName;
                        break;
                    case SIGNATURE_INITIAL:
                        bodyText = displayName;
                        break;
                    case LABEL:
                        bodyText = value;
                        break;
                    case TEXTFIELD:
                        bodyText = value;
                        break;
                    case AUTOFILLED_DATE:
                        // The autofill date is blank while signing. Otherwise it shows the stored
                        // value, which holds the date format.
                        if (roleListener != null && roleListener.get() != null
                                && TransactionViewModel.getDisplayMode(roleListener.get().getTransactionForField(this))
                                == TransactionViewModel.DisplayMode.SIGNING)
                            bodyText = "";
                        else bodyText = getValue();
                        break;
                    case AUTOFILLED_SIGNERNAME:
                        bodyText = displayName;
                        break;
                    case AUTOFILLED_TITLE:
                        bodyText = role == null ? "" : role.getTitle() == null ? "" : role.getTitle();
                        break;
                    case AUTOFILLED_COMPANY:
                        bodyText = role == null ? "" : role.getCompany() == null ? "" : role.getCompany();
                        break;
                    case TEXTAREA:
                        bodyText = value;
                        break;
                    case LIST:
                        bodyText = value;
                        break;
                    case CHECKBOX:
                        bodyText = ""; // Checkboxes need empty body text
                        break;
                    case RADIO:
                        bodyText = ""; // Radio buttons need empty body text
                        break;
                    case CUSTOM:
                        bodyText = value;
                        break;
                }

                if (bodyText == null) bodyText = "";
                break;
            case ACCEPTED:
                switch (getFieldType()) {
                    case DATE_FIELD:
                        bodyText = value;
                        break;
                    case SIGNATURE_CAPTURE:
                        bodyText = RenbeDex.getApplicationContext().getResources().getString(R.string.Accepted);
                        break;
                    case SIGNATURE_CLICK:
                        bodyText = RenbeDex.getApplicationContext().getResources().getString(R.string.Accepted);
                        break;
                    case SIGNATURE_INITIAL:
                        bodyText = RenbeDex.getApplicationContext().getResources().getString(R.string.Accepted);
                        break;
                    case LABEL:
                        bodyText = value;
                        break;
                    case TEXTFIELD:
                        bodyText = value;
                        break;
                    case AUTOFILLED_DATE:
                        bodyText = RenbeDex.getApplicationContext().getResources().getString(R.string.Autofilled_date);
                        break;
                    case AUTOFILLED_SIGNERNAME:
                        bodyText = displayName;
                        break;
                    case AUTOFILLED_TITLE:
                        bodyText = title;
                        break;
                    case AUTOFILLED_COMPANY:
                        bodyText = company;
                        break;
                    case TEXTAREA:
                        bodyText = value;
                        break;
                    case LIST:
                        bodyText = value;
                        break;
                    case CHECKBOX:
                        bodyText = "";
                        break;
                    case RADIO:
                        bodyText = "";
                        break;
                    case CUSTOM:
                        // A custom field's accepted value comes from the role, looked up by the
                        // field name.
                        if (role != null) bodyText = role.getCustomFieldValue(name);
                        else bodyText = "";
                        break;
                    default:
                        bodyText = value;
                        break;
                }
                if (bodyText == null) bodyText = "";
                break;
            case SIGNED:
                switch (getFieldType()) {
                    case DATE_FIELD:
                        bodyText = value;
                        break;
                    case SIGNATURE_CAPTURE:
                        String timeStamp = Util.simpleDateTimeString(signedDate);
                        bodyText = "on " + timeStamp;
                        break;
                    case SIGNATURE_CLICK:
                        String timeStamp2 = Util.simpleDateTimeString(signedDate);
                        bodyText = "on " + timeStamp2;
                        break;
                    case SIGNATURE_INITIAL:
                        bodyText = "";
                        break;
                    case LABEL:
                        bodyText = value;
                        break;
                    case TEXTFIELD:
                        bodyText = value;
                        break;
                    case AUTOFILLED_DATE:
                        // The stored value is used as the format pattern for the signing date.
                        bodyText = Util.stringFromDate(signedDate, getValue());
                        break;
                    case AUTOFILLED_SIGNERNAME:
                        bodyText = value;
                        break;
                    case AUTOFILLED_TITLE:
                        bodyText = value;
                        break;
                    case AUTOFILLED_COMPANY:
                        bodyText = value;
                        break;
                    case TEXTAREA:
                        bodyText = value;
                        break;
                    case LIST:
                        bodyText = value;
                        break;
                    case CHECKBOX:
                        bodyText = "";
                        break;
                    case RADIO:
                        bodyText = "";
                        break;
                    case CUSTOM:
                        bodyText = value;
                        break;
                }
                if (bodyText == null) bodyText = "";
                break;
        }

        return bodyText;
    }

    private Rect getTextBoundsFromPaint(String text, Paint paint) {
        Rect bounds = new Rect();
        paint.getTextBounds(text, 0, text.length(), bounds);
        return bounds;
    }

    private float updateTextSizeToFitWidth(String headerText, Paint paint, float maxWidth) {
        // Create a bounds Rect to use
        Rect bounds = getTextBoundsFromPaint(headerText, paint);
        float textSize = paint.getTextSize();

        // Each step lowers the size by one unit and writes it into the given paint, so the paint
        // keeps the shrunk size. The loop stops at 0, and text that already fits or is empty
        // leaves the size unchanged.
        while (bounds.width() > maxWidth && textSize > 0) {
            textSize--;
            paint.setTextSize(textSize);
            paint.getTextBounds(headerText, 0, headerText.length(), bounds);
        }

        return textSize;
    }

    private float updateTextSizeToFitHeight(String headerText, Paint paint, float maxHeight) {
        // Create a bounds Rect to use
        Rect bounds = getTextBoundsFromPaint(headerText, paint);
        float textSize = paint.getTextSize();

        while (bounds.height() > maxHeight && textSize > 0) {
            textSize--;
            paint.setTextSize(textSize);
            paint.getTextBounds(headerText, 0, headerText.length(), bounds);
        }

        return textSize;
    }

    private boolean isSingleLineText() {
        boolean isSingleLine = false;
        switch (getState()) {
            case NORMAL:
                if (roleListener != null && roleListener.get() != null) {
                    Transaction transaction = roleListener.get().getTransactionForField(this);
                    if (TransactionViewModel.getDisplayMode(transaction)
                            == TransactionViewModel.DisplayMode.EDIT) {
                        isSingleLine = false;
                        // This break leaves the state switch, not the type switch below. In EDIT
                        // mode every type is drawn as two lines, header and body.
                        break;
                    }
                }
                switch (getFieldType()) {
                    case SIGNATURE_CAPTURE:
                        isSingleLine = false;
                        break;
                    case SIGNATURE_CLICK:
                        isSingleLine = false;
                        break;
                    case SIGNATURE_INITIAL:
                        isSingleLine = false;
                        break;
                    case CUSTOM:
                        isSingleLine = false;
                        break;
                    default:
                        isSingleLine = true;
                        break;
                }
                break;
            case ACCEPTED:
                isSingleLine = true;
                break;
            case SIGNED:
                switch (getFieldType()) {
                    case SIGNATURE_CAPTURE:
                        isSingleLine = false;
                        break;
                    case SIGNATURE_CLICK:
                        isSingleLine = false;
                        break;
                    case SIGNATURE_INITIAL:
                        isSingleLine = true;
                        break;
                    default:
                        isSingleLine = true;
                        break;
                }
                break;
        }

        return isSingleLine;
    }

    /**
     * Test if the {@code Point} is in this field rect. Half the tolerance is
     * added around the {@link Field} rect.
     *
     * @param documentPoint {@link Point} in document coordinates
     * @return true if point is in the {@link Field} rect tolerances
     */
    public boolean containsPoint(Point documentPoint) {
        // The field rect grows by half the tolerance on each side, the same outer reach as the
        // edge bands.
        return (documentPoint.x >= this.left - this.geoTolerance / 2.0
                && documentPoint.x <= this.left + this.width + this.geoTolerance / 2.0
                && documentPoint.y >= this.top - this.geoTolerance / 2.0
                && documentPoint.y <= this.top + this.height + this.geoTolerance / 2.0);
    }

    /**
     * Calculate the {@link Field} body text size by using the new line delimiter to separate and
     * test the sizes needed to fit the whole text in the box.
     *
     * @param bodyTextSplit the {@code String} array of body text split into the lines to be
     *                      drawn on canvas
     */
    public void updateCalculatedBodyTextSize(String[] bodyTextSplit) {
        String bodyTextLongest = "";
        for (String bodyText : bodyTextSplit) {
            if (bodyText.length() > bodyTextLongest.length()) bodyTextLongest = bodyText;
        }

        // A separate paint is used, so bodyTextPaint is not changed here.
        Paint bodyPaint = new Paint();
        // We calc the text here but draw it after we know its position
        Typeface bodyFont = Util.getFontFromResources(R.raw.roboto_regular);
        if (bodyFont != null)
            bodyPaint.setTypeface(bodyFont);

        bodyPaint.setTextSize(bodyTextSize);
        float iConAreaWidth = getIconAreaWidth();
        float bodyTextMaxWidth = ((float) this.width - iConAreaWidth) * 0.9f;
        bodyPaint.setTextSize(updateTextSizeToFitWidth(bodyTextLongest, bodyPaint, bodyTextMaxWidth));

        Rect bodyRect = getTextBoundsFromPaint(bodyTextLongest, bodyPaint);
        float headerHeight = getTextBoundsFromPaint("Dummy text", headerTextPaint).height();

        // Space above the body text, including the header line when the text is not single line
        float topSpace;
        // For a field 60 high with 12 unit text on a single line: topSpace = 6 + 15 = 21 and the
        // available height = 60 - 6 - 21 = 33. The 40.8 needed for 3 lines is more, so the text
        // shrinks.
        if (isSingleLineText())
            topSpace = bodyRect.height() / 2f + 15f;
        else
            topSpace = bodyRect.height() / 2f + (headerHeight + 30f);
        // This is computed once from the size after the width fit. Only the needed height is
        // measured again inside the loop below.
        float availableHeight = (float) this.height - bodyRect.height() / 2f - topSpace;
        // This uses the same 1.2 line step as drawBodyText. For 3 lines of height 12 it needs 36 +
        // 2 * 2.4 = 40.8 units.
        float neededHeight = bodyRect.height() * bodyTextSplit.length
                + (float) (bodyTextSplit.length - 1) * bodyRect.height() * 0.2f;

        float size = bodyPaint.getTextSize();
        // Shrink the text until all lines fit in the available height
        while (neededHeight > availableHeight && size > 0) {
            size--;
            bodyPaint.setTextSize(size);
            bodyPaint.getTextBounds(bodyTextLongest, 0, bodyTextLongest.length(), bodyRect);
            neededHeight = bodyRect.height() * bodyTextSplit.length
                    + (float) (bodyTextSplit.length - 1) * bodyRect.height() * 0.2f;
        }

        calcedBodySize = size;
    }

    /**
     * Calculate the {@link Field} body text size so that a single line of text fits the width
     * of the field.
     *
     * @param text text to measure
     */
    public void updateCalculatedBodyTextSize(String text) {
        Paint bodyPaint = new Paint();
        // We calc the text here but draw it after we know its position
        Typeface bodyFont = Util.getFontFromResources(R.raw.roboto_regular);
        if (bodyFont != null)
            bodyPaint.setTypeface(bodyFont);

        bodyPaint.setTextSize(bodyTextSize);
        float iConAreaWidth = getIconAreaWidth();
        float bodyTextMaxWidth = ((float) this.width - iConAreaWidth) * 0.9f;
        Rect bodyRect = getTextBoundsFromPaint(text, bodyPaint);
        float size = bodyPaint.getTextSize();
        while (bodyRect.width() > bodyTextMaxWidth && size > 0) {
            size--;
            bodyPaint.setTextSize(size);
            bodyPaint.getTextBounds(text, 0, text.length(), bodyRect);
        }
        calcedBodySize = size;
    }

    /**
     * Calculate the header text size so that the header text fits the width of the field.
     */
    private void updateCalculatedHeaderTextSize(String text) {
        Paint headerPaint = new Paint();
        // We calc the text here but draw it after we know its position
        Typeface headerFont = Util.getFontFromResources(R.raw.roboto_regular);
        if (headerFont != null)
            headerPaint.setTypeface(headerFont);
        headerPaint.setTextSize(headerTextSize);
        float iConAreaWidth = getIconAreaWidth();
        float headerTextMaxWidth = ((float) this.width - iConAreaWidth) * 0.9f;
        Rect headerRect = getTextBoundsFromPaint(text, headerPaint);
        float size = headerPaint.getTextSize();
        // The header never shrinks below size 2.
        while (headerRect.width() > headerTextMaxWidth && size > 2) {
            size--;
            headerPaint.setTextSize(size);
            headerPaint.getTextBounds(text, 0, text.length(), headerRect);
        }
        calcedHeaderSize = size;
    }

    /**
     * Creates an empty validation the first time and stores it. Later calls and getValidation
     * return the same object.
     */
    public Validation getDefaultValidation() {
        // Create an empty validation when none is set
        if (validation != null) return validation;

        validation = new Validation();

        return validation;
    }

    /**
     * Different states of field, used to indicate different display solutions for each.
     * <br><br>
     * NOTE: The state is provided by the approval listener of the {@link Field}.
     */
    @Keep
    public enum FieldState {
        NORMAL,
        ACCEPTED,
        SIGNED
    }

    /**
     * These are the different types used by eSignature Live for defining a {@link Field}.
     */
    @Keep
    @SuppressWarnings("unused")
    public enum FieldType {
        /**
         * Field was not determined, most likely the underlying server types are not set.
         */
        NOT_DETERMINED,
        /**
         * Generic type for all types of signature <b>Capture, Initial and Click<b/>
         */
        SIGNATURE,
        /**
         * {@code type: "SIGNATURE"}<br>
         * {@code subtype: "CAPTURE"}
         */
        SIGNATURE_CAPTURE,
        /**
         * {@code type: "SIGNATURE"}<br>
         * {@code subtype: "FULLNAME"}
         */
        SIGNATURE_CLICK,
        /**
         * {@code type: "SIGNATURE"}<br>
         * {@code subtype: "INITIALS"}
         */
        SIGNATURE_INITIAL,
        /**
         * {@code type: "INPUT"}<br>
         * {@code subtype: "LABEL"}
         */
        LABEL,
        /**
         * {@code type: "INPUT"}<br>
         * {@code subtype: "TEXTFIELD"}
         */
        TEXTFIELD,
        /**
         * {@code type: "INPUT"}<br>
         * {@code subtype: "DATEPICKER"}
         */
        DATE_FIELD,
        /**
         * {@code type: "INPUT"}<br>
         * {@code subtype: "TEXTAREA"}
         */
        TEXTAREA,
        /**
         * {@code type: "INPUT"}<br>
         * {@code subtype: "LIST"}
         */
        LIST,
        /**
         * {@code type: "INPUT"}<br>
         * {@code subtype: "CHECKBOX"}
         */
        CHECKBOX,
        /**
         * {@code type: "INPUT"}<br>
         * {@code subtype: "RADIO"}
         */
        RADIO,
        /**
         * {@code type: "INPUT"}<br>
         * {@code subtype: "CUSTOMFIELD"}
         */
        CUSTOM,
        /**
         * type: "INPUT"<br>
         * subtype: "LABEL"<br>
         * binding: "{approval.signed}"
         */
        AUTOFILLED_DATE,
        /**
         * type: "INPUT"<br>
         * subtype: "LABEL"<br>
         * binding: "{signer.name}"
         */
        AUTOFILLED_SIGNERNAME,
        /**
         * type: "INPUT"<br>
         * subtype: "LABEL"<br>
         * binding: "{signer.title}"
         */
        AUTOFILLED_TITLE,
        /**
         * type: "INPUT"<br>
         * subtype: "LABEL"<br>
         * binding: "{signer.company}"
         */
        AUTOFILLED_COMPANY;

        /**
         * Get the local description for the {@link Field} type
         *
         * @return localized short description of type
         */
        public String getDescription() {
            switch (this) {
                case NOT_DETERMINED:
                    return "";
                case SIGNATURE:
                    return RenbeDex.getApplicationContext().getResources().getString(R.string.Signature);
                case SIGNATURE_CAPTURE:
                    return RenbeDex.getApplicationContext().getResources().getString(R.string.CaptureSignature);
                case SIGNATURE_CLICK:
                    return RenbeDex.getApplicationContext().getResources().getString(R.string.ClickToSign);
                case SIGNATURE_INITIAL:
                    return RenbeDex.getApplicationContext().getResources().getString(R.string.ClickToInitial);
                case LABEL:
                    return RenbeDex.getApplicationContext().getResources().getString(R.string.LabelField);
                case TEXTFIELD:
                    return RenbeDex.getApplicationContext().getResources().getString(R.string.TextField);
                case DATE_FIELD:
                    return RenbeDex.getApplicationContext().getResources().getString(R.string.DateField);
                case TEXTAREA:
                    return RenbeDex.getApplicationContext().getResources().getString(R.string.TextArea);
                case LIST:
                    return RenbeDex.getApplicationContext().getResources().getString(R.string.List);
                case CHECKBOX:
                    return RenbeDex.getApplicationContext().getResources().getString(R.string.CheckBox);
                case RADIO:
                    return RenbeDex.getApplicationContext().getResources().getString(R.string.Radio);
                case CUSTOM:
                    return RenbeDex.getApplicationContext().getResources().getString(R.string.CustomField);
                case AUTOFILLED_DATE:
                    return RenbeDex.getApplicationContext().getResources().getString(R.string.Autofilled_date);
                case AUTOFILLED_SIGNERNAME:
                    return RenbeDex.getApplicationContext().getResources().getString(R.string.Autofilled_signerName);
                case AUTOFILLED_TITLE:
                    return RenbeDex.getApplicationContext().getResources().getString(R.string.Autofilled_signerTitle);
                case AUTOFILLED_COMPANY:
                    return RenbeDex.getApplicationContext().getResources().getString(R.string.Autofilled_signerCompany);
            }
            return "";
        }

        /**
         * Get the {@link Field} type's name as a {@code String}
         *
         * @return {@code String} name of the {@link Field} type
         */
        @SuppressWarnings("WeakerAccess")
        public String getString() {
            // Signature, custom and autofilled date types, and NOT_DETERMINED, have no name here
            // and return "".
            switch (this) {
                case LABEL:
                    return "label";
                case TEXTFIELD:
                    return "textfield";
                case DATE_FIELD:
                    return "datepicker";
                case TEXTAREA:
                    return "textarea";
                case LIST:
                    return "list";
                case CHECKBOX:
                    return "checkbox";
                case RADIO:
                    return "radio";
                case AUTOFILLED_SIGNERNAME:
                    return "signerName";
                case AUTOFILLED_TITLE:
                    return "signerTitle";
                case AUTOFILLED_COMPANY:
                    return "signerCompany";
            }
            return "";
        }

        /**
         * Character of the icon font drawn for this type
         */
        public String getIconCharachter() {
            // These are characters of the icon font loaded in setupPaintObjects.
            switch (this) {
                case NOT_DETERMINED:
                    return "";
                case SIGNATURE:
                    return "4";
                case SIGNATURE_CAPTURE:
                    return "4";
                case SIGNATURE_CLICK:
                    return "4";
                case SIGNATURE_INITIAL:
                    return "4";
                case LABEL:
                    return "R";
                case TEXTFIELD:
                    return "z";
                case DATE_FIELD:
                    return "U";
                case TEXTAREA:
                    return "t";
                case LIST:
                    return "8";
                case CHECKBOX:
                    return "Q";
                case RADIO:
                    return "!";
                case CUSTOM:
                    return "9";
                case AUTOFILLED_DATE:
                    return "/";
                case AUTOFILLED_SIGNERNAME:
                    return "5";
                case AUTOFILLED_TITLE:
                    return "6";
                case AUTOFILLED_COMPANY:
                    return "7";
            }
            return "";
        }

        /**
         * Whether an icon area is drawn for this {@link FieldType}.
         *
         * @return true if the type shows an icon
         */
        public boolean hasIconToShow() {
            switch (this) {
                case NOT_DETERMINED:
                    return false;
                case SIGNATURE:
                    return true;
                case SIGNATURE_CAPTURE:
                    return true;
                case SIGNATURE_CLICK:
                    return true;
                case SIGNATURE_INITIAL:
                    return true;
                case LABEL:
                    return false;
                case TEXTFIELD:
                    return false;
                case DATE_FIELD:
                    return false;
                case TEXTAREA:
                    return false;
                case LIST:
                    return false;
                case CHECKBOX:
                    return false;
                case RADIO:
                    return false;
                case CUSTOM:
                    return false;
                case AUTOFILLED_DATE:
                    return false;
                case AUTOFILLED_SIGNERNAME:
                    return false;
                case AUTOFILLED_TITLE:
                    return false;
                case AUTOFILLED_COMPANY:
                    return false;
            }
            return false;
        }

        /**
         * The menu items available for this {@link FieldType}
         *
         * @return array of menu items
         */
        public FieldMenu.FieldMenuItem[] getMenuItems() {
            // New arrays are built on every call, so callers get their own copy.
            FieldMenu.FieldMenuItem[] defaultItems = {FieldMenu.FieldMenuItem.SETTINGS,
                    FieldMenu.FieldMenuItem.DELETE};
            FieldMenu.FieldMenuItem[] deleteOnly = {FieldMenu.FieldMenuItem.DELETE};

            switch (this) {
                case NOT_DETERMINED:
                    return new FieldMenu.FieldMenuItem[0];
                case SIGNATURE:
                    // Each signature type offers the other signature kinds to switch to, plus
                    // delete.
                    return new FieldMenu.FieldMenuItem[]{FieldMenu.FieldMenuItem.CAPTURE_SIGNATURE,
                            FieldMenu.FieldMenuItem.CLICK_TO_SIGN,
                            FieldMenu.FieldMenuItem.CLICK_TO_INITIAL, FieldMenu.FieldMenuItem.DELETE};
                case SIGNATURE_CAPTURE:
                    return new FieldMenu.FieldMenuItem[]{FieldMenu.FieldMenuItem.CLICK_TO_SIGN,
                            FieldMenu.FieldMenuItem.CLICK_TO_INITIAL, FieldMenu.FieldMenuItem.DELETE};
                case SIGNATURE_CLICK:
                    return new FieldMenu.FieldMenuItem[]{FieldMenu.FieldMenuItem.CAPTURE_SIGNATURE,
                            FieldMenu.FieldMenuItem.CLICK_TO_INITIAL, FieldMenu.FieldMenuItem.DELETE};
                case SIGNATURE_INITIAL:
                    return new FieldMenu.FieldMenuItem[]{FieldMenu.FieldMenuItem.CAPTURE_SIGNATURE,
                            FieldMenu.FieldMenuItem.CLICK_TO_SIGN, FieldMenu.FieldMenuItem.DELETE};
                case LABEL:
                    return defaultItems;
                case TEXTFIELD:
                    return defaultItems;
                case DATE_FIELD:
                    return defaultItems;
                case TEXTAREA:
                    return defaultItems;
                case LIST:
                    return defaultItems;
                case CHECKBOX:
                    return defaultItems;
                case RADIO:
                    return defaultItems;
                case CUSTOM:
                    // Custom and autofill fields can only be deleted, with no settings item.
                    return deleteOnly;
                case AUTOFILLED_DATE:
                    return deleteOnly;
                case AUTOFILLED_SIGNERNAME:
                    return deleteOnly;
                case AUTOFILLED_TITLE:
                    return deleteOnly;
                case AUTOFILLED_COMPANY:
                    return deleteOnly;
            }
            return new FieldMenu.FieldMenuItem[0];
        }

        /**
         * Check if {@link FieldType} is any form of a signature
         *
         * @return true if the {@code Field} is a signature
         */
        @SuppressWarnings("SimplifiableIfStatement")
        public boolean isSignature() {
            switch (this) {
                case SIGNATURE:
                    return true;
                case SIGNATURE_CAPTURE:
                    return true;
                case SIGNATURE_CLICK:
                    return true;
                case SIGNATURE_INITIAL:
                    return true;
                default:
                    return false;
            }
        }

        /**
         * Check if {@link FieldType} is any form of a autofilled fields
         *
         * @return true if the {@code Field} is a autofilled field like {@code LABEL}
         */
        @SuppressWarnings("SimplifiableIfStatement")
        public boolean isAutoFill() {
            switch (this) {
                case AUTOFILLED_DATE:
                    return true;
                case AUTOFILLED_SIGNERNAME:
                    return true;
                case AUTOFILLED_TITLE:
                    return true;
                case AUTOFILLED_COMPANY:
                    return true;
            }
            return false;
        }

        /**
         * Check if {@link FieldType} requires user to put some input in to it or if it does not
         * require any input
         *
         * @return true if the {@code Field} needs to have user data
         */
        public boolean requireUserInput() {
            // Only these types get the input border outside EDIT mode.
            switch (this) {
                case TEXTFIELD:
                case DATE_FIELD:
                case TEXTAREA:
                case LIST:
                    return true;
                default:
                    return false;
            }
        }

        /**
         * Get the default standard width for the field type, in document units.
         *
         * @return defaults standard width
         */
        public int getStandardWidth() {
            // In document units. transformFrame uses these values as the fixed size of checkboxes
            // and radios and, divided by 3, as the smallest size for other types.
            switch (this) {
                case CHECKBOX:
                    return 20;
                case RADIO:
                    return 20;
                default:
                    return 270;
            }
        }

        /**
         * Get the default standard height for the field type, in document units.
         *
         * @return defaults standard height
         */
        public int getStandardHeight() {
            switch (this) {
                case CHECKBOX:
                    return 20;
                case RADIO:
                    return 20;
                default:
                    return 60;
            }
        }

        /**
         * Get the {@link FieldType} type {@link String} from the {@link FieldType} enum which is
         * used by the backend.
         *
         * @return main type for {@link Field} in which server expects
         */
        public String getServerType() {
            // NOT_DETERMINED gives an empty type, and every non-signature type is INPUT.
            String typeString = "";
            switch (this) {
                case NOT_DETERMINED:
                    break;
                case SIGNATURE:
                    typeString = FIELD_TYPE_SIGNATURE;
                    break;
                case SIGNATURE_CAPTURE:
                    typeString = FIELD_TYPE_SIGNATURE;
                    break;
                case SIGNATURE_CLICK:
                    typeString = FIELD_TYPE_SIGNATURE;
                    break;
                case SIGNATURE_INITIAL:
                    typeString = FIELD_TYPE_SIGNATURE;
                    break;
                default:
                    typeString = FIELD_TYPE_INPUT;
                    break;
            }

            return typeString;
        }

        /**
         * Get the {@link FieldType} subtype {@link String} from the {@link FieldType} enum which
         * is used by the backend.
         *
         * @return main subtype for {@link Field} in which server expects
         */
        public String getSubType() {
            String subTypeString = "";
            switch (this) {
                // Generic SIGNATURE is sent as click to sign.
                case SIGNATURE:
                    subTypeString = FIELD_SUBTYPE_SIGNATURE_TAP_TO_SIGN;
                    break;
                case SIGNATURE_CAPTURE:
                    subTypeString = FIELD_SUBTYPE_SIGNATURE_CAPTURE;
                    break;
                case SIGNATURE_CLICK:
                    subTypeString = FIELD_SUBTYPE_SIGNATURE_TAP_TO_SIGN;
                    break;
                case SIGNATURE_INITIAL:
                    subTypeString = FIELD_SUBTYPE_SIGNATURE_INITIALS;
                    break;
                case LABEL:
                    subTypeString = FIELD_SUBTYPE_LABEL;
                    break;
                case TEXTFIELD:
                    subTypeString = FIELD_SUBTYPE_TEXTFIELD;
                    break;
                case DATE_FIELD:
                    subTypeString = FIELD_SUBTYPE_DATEPICKER;
                    break;
                case TEXTAREA:
                    subTypeString = FIELD_SUBTYPE_TEXTAREA;
                    break;
                case LIST:
                    subTypeString = FIELD_SUBTYPE_LIST;
                    break;
                case CHECKBOX:
                    subTypeString = FIELD_SUBTYPE_CHECKBOX;
                    break;
                case RADIO:
                    subTypeString = FIELD_SUBTYPE_RADIO;
                    break;
                case CUSTOM:
                    subTypeString = FIELD_SUBTYPE_CUSTOM;
                    break;
                case AUTOFILLED_DATE:
                    subTypeString = FIELD_SUBTYPE_LABEL;
                    break;
                case AUTOFILLED_SIGNERNAME:
                    subTypeString = FIELD_SUBTYPE_LABEL;
                    break;
                case AUTOFILLED_TITLE:
                    subTypeString = FIELD_SUBTYPE_LABEL;
                    break;
                case AUTOFILLED_COMPANY:
                    subTypeString = FIELD_SUBTYPE_LABEL;
                    break;
            }

            return subTypeString;
        }

        /**
         * Get the {@link FieldType} binding {@link String} from the {@link FieldType} enum which
         * is used by the backend.
         *
         * @return main binding for {@link Field} in which server expects
         */
        @SuppressWarnings("WeakerAccess")
        public String getBinding() {
            // Only autofill types carry a binding; all others give "".
            String bindingString = "";
            switch (this) {
                case AUTOFILLED_DATE:
                    bindingString = AUTOFILL_BINDING_SIGNING_DATE;
                    break;
                case AUTOFILLED_SIGNERNAME:
                    bindingString = AUTOFILL_BINDING_SIGNER_NAME;
                    break;
                case AUTOFILLED_TITLE:
                    bindingString = AUTOFILL_BINDING_SIGNER_TITLE;
                    break;
                case AUTOFILLED_COMPANY:
                    bindingString = AUTOFILL_BINDING_SIGNER_COMPANY;
                    break;
            }

            return bindingString;
        }

        /**
         * Get the {@link FieldType} start initial value {@link String} from the {@link FieldType}
         * enum which is used by the backend.
         */
        public String getInitValue() {
            // An autofilled date starts with its date format, and other autofill types start with
            // their binding string.
            String initValue = "";
            switch (this) {
                case AUTOFILLED_DATE:
                    initValue = AUTOFILL_VALUE_SIGNING_DATE;
                    break;
                case AUTOFILLED_SIGNERNAME:
                    initValue = getBinding();
                    break;
                case AUTOFILLED_TITLE:
                    initValue = getBinding();
                    break;
                case AUTOFILLED_COMPANY:
                    initValue = getBinding();
                    break;
            }

            return initValue;
        }
    }

    @Keep
    @SuppressWarnings("unused")
    public enum FieldGeo {
        /**
         * When a point meets several areas, getFieldGeoForLocation picks corners first, then
         * edges, then INSIDE.
         */
        OUTSIDE,
        INSIDE,
        CORNER_TOP_LEFT,
        CORNER_TOP_RIGHT,
        CORNER_BOTTOM_LEFT,
        CORNER_BOTTOM_RIGHT,
        EDGE_TOP,
        EDGE_BOTTOM,
        EDGE_LEFT,
        EDGE_RIGHT,
    }

    /**
     * The parts are joined without a separator, so "d1", "a2" and "f3" give "d1a2f3". A null part
     * is written as the text "null".
     */
    public static String generateUniqueID(String documentID, String approvalID, String fieldID) {
        return documentID + approvalID + fieldID;
    }

    /**
     * Field holds implementations of these listeners only weakly, so a live owner has to keep them
     * referenced.
     */
    @Keep
    interface FieldRoleListener {
        @Nullable
        Role getRoleForField(Field field);

        Transaction getTransactionForField(Field field);
    }

    @Keep
    interface FieldApprovalListener {
        @Nullable
        Approval getApprovalForField(Field field);

        @Nullable
        Date getSignDateForField(Field field);

        FieldState getFieldStateForField(Field field);
    }

    @Keep
    interface FieldDocumentListener {
        Document getDocumentForField(Field field);

        @Nullable
        Float getPagePositionYForField(Field field);
    }
}
