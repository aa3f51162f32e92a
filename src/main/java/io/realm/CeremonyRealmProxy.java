/*
 * Maps Ceremony objects onto rows of a Realm table with seventeen columns: fifteen booleans, one
 * integer and two link lists that point at RealmString rows. CeremonyColumnInfo finds each
 * column's index once per table. realm$injectObjectContext then gives a proxy its Realm, row and
 * column info, and from then on every realmGet$/realmSet$ accessor reads or writes that row
 * directly. Static helpers do the rest: they create the schema and the table, check an existing
 * file's table against this layout, build objects from JSON, copy unmanaged objects in,
 * bulk-insert through native table calls, and make detached copies down to a depth limit. The
 * copy, insert and detach calls share a cache map, so a linked RealmString item that is reached
 * twice is handled only once per operation.
 */
package io.realm;

import android.annotation.TargetApi;
import android.os.Build;
import android.util.JsonReader;
import android.util.JsonToken;

import com.renbedex.sdk.backend.datastore.esl.Ceremony;
import com.renbedex.sdk.backend.datastore.esl.RealmString;

import io.realm.exceptions.RealmMigrationNeededException;
import io.realm.internal.ColumnInfo;
import io.realm.internal.LinkView;
import io.realm.internal.RealmObjectProxy;
import io.realm.internal.Row;
import io.realm.internal.SharedRealm;
import io.realm.internal.Table;
import io.realm.log.RealmLog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A managed Ceremony: each instance is bound to one table row through proxyState, and its
 * accessors go to that row instead of to Java fields. The instance has no usable state until
 * realm$injectObjectContext has run, because every accessor dereferences proxyState and
 * columnInfo.
 */
@SuppressWarnings("all")
public class CeremonyRealmProxy extends Ceremony
    implements RealmObjectProxy, CeremonyRealmProxyInterface
{

  /**
   * Holds the column index of every Ceremony field for one table, so accessors can address a cell
   * by a stored long instead of looking a column up by name on every read or write.
   */
  static final class CeremonyColumnInfo extends ColumnInfo
      implements Cloneable
  {

    /**
     * Each of the seventeen index fields is set once in the constructor or copied in
     * copyColumnInfoFrom. Every accessor, validateTable and the native insert helpers read them to
     * reach the matching column.
     */
    public long declineButtonIndex;
    public long disableDeclineOtherIndex;
    public long declineReasonsIndex;
    public long optOutButtonIndex;
    public long disableOptOutOtherIndex;
    public long optOutReasonsIndex;
    public long disableDownloadForUncompletedPackageIndex;
    public long disableFirstInPersonAffidavitIndex;
    public long disableInPersonAffidavitIndex;
    public long disableSecondInPersonAffidavitIndex;
    public long hideCaptureTextIndex;
    public long hideLanguageDropdownIndex;
    public long hidePackageOwnerInPersonIndex;
    public long hideWatermarkIndex;
    public long maxAuthFailsAllowedIndex;
    public long inPersonIndex;
    public long enforceCaptureSignatureIndex;

    /**
     * Looks up the index of each column by field name in the given table and records it twice: in
     * its own field for direct access, and in a name-to-index map for name-based lookup. The path
     * and the class name "Ceremony" are passed along to each lookup, together with the field name.
     */
    CeremonyColumnInfo(String path, Table table)
    {
      // The map is sized for exactly the seventeen fields put into it below.
      final Map<String, Long> indicesMap = new HashMap<String, Long>(17);
      this.declineButtonIndex = getValidColumnIndex(path, table, "Ceremony", "declineButton");
      indicesMap.put("declineButton", this.declineButtonIndex);

      this.disableDeclineOtherIndex = getValidColumnIndex(path, table, "Ceremony", "disableDeclineOther");
      indicesMap.put("disableDeclineOther", this.disableDeclineOtherIndex);

      this.declineReasonsIndex = getValidColumnIndex(path, table, "Ceremony", "declineReasons");
      indicesMap.put("declineReasons", this.declineReasonsIndex);

      this.optOutButtonIndex = getValidColumnIndex(path, table, "Ceremony", "optOutButton");
      indicesMap.put("optOutButton", this.optOutButtonIndex);

      this.disableOptOutOtherIndex = getValidColumnIndex(path, table, "Ceremony", "disableOptOutOther");
      indicesMap.put("disableOptOutOther", this.disableOptOutOtherIndex);

      this.optOutReasonsIndex = getValidColumnIndex(path, table, "Ceremony", "optOutReasons");
      indicesMap.put("optOutReasons", this.optOutReasonsIndex);

      this.disableDownloadForUncompletedPackageIndex = getValidColumnIndex(path, table, "Ceremony", "disableDownloadForUncompletedPackage");
      indicesMap.put("disableDownloadForUncompletedPackage", this.disableDownloadForUncompletedPackageIndex);

      this.disableFirstInPersonAffidavitIndex = getValidColumnIndex(path, table, "Ceremony", "disableFirstInPersonAffidavit");
      indicesMap.put("disableFirstInPersonAffidavit", this.disableFirstInPersonAffidavitIndex);

      this.disableInPersonAffidavitIndex = getValidColumnIndex(path, table, "Ceremony", "disableInPersonAffidavit");
      indicesMap.put("disableInPersonAffidavit", this.disableInPersonAffidavitIndex);

      this.disableSecondInPersonAffidavitIndex = getValidColumnIndex(path, table, "Ceremony", "disableSecondInPersonAffidavit");
      indicesMap.put("disableSecondInPersonAffidavit", this.disableSecondInPersonAffidavitIndex);

      this.hideCaptureTextIndex = getValidColumnIndex(path, table, "Ceremony", "hideCaptureText");
      indicesMap.put("hideCaptureText", this.hideCaptureTextIndex);

      this.hideLanguageDropdownIndex = getValidColumnIndex(path, table, "Ceremony", "hideLanguageDropdown");
      indicesMap.put("hideLanguageDropdown", this.hideLanguageDropdownIndex);

      this.hidePackageOwnerInPersonIndex = getValidColumnIndex(path, table, "Ceremony", "hidePackageOwnerInPerson");
      indicesMap.put("hidePackageOwnerInPerson", this.hidePackageOwnerInPersonIndex);

      this.hideWatermarkIndex = getValidColumnIndex(path, table, "Ceremony", "hideWatermark");
      indicesMap.put("hideWatermark", this.hideWatermarkIndex);

      this.maxAuthFailsAllowedIndex = getValidColumnIndex(path, table, "Ceremony", "maxAuthFailsAllowed");
      indicesMap.put("maxAuthFailsAllowed", this.maxAuthFailsAllowedIndex);

      this.inPersonIndex = getValidColumnIndex(path, table, "Ceremony", "inPerson");
      indicesMap.put("inPerson", this.inPersonIndex);

      this.enforceCaptureSignatureIndex = getValidColumnIndex(path, table, "Ceremony", "enforceCaptureSignature");
      indicesMap.put("enforceCaptureSignature", this.enforceCaptureSignatureIndex);

      // Publishes the name-to-index map only after all seventeen entries are filled, so the map
      // never holds a partial set.
      setIndicesMap(indicesMap);
    }

    /**
     * Overwrites every index of this instance with the indices of another CeremonyColumnInfo and
     * takes over its indices map, so one holder can be updated in place rather than replaced.
     */
    @Override
    public final void copyColumnInfoFrom(ColumnInfo other)
    {
      // The cast throws ClassCastException when any other ColumnInfo subtype is passed in, so
      // callers must hand over column info built for the Ceremony table.
      final CeremonyColumnInfo otherInfo = (CeremonyColumnInfo) other;
      this.declineButtonIndex = otherInfo.declineButtonIndex;
      this.disableDeclineOtherIndex = otherInfo.disableDeclineOtherIndex;
      this.declineReasonsIndex = otherInfo.declineReasonsIndex;
      this.optOutButtonIndex = otherInfo.optOutButtonIndex;
      this.disableOptOutOtherIndex = otherInfo.disableOptOutOtherIndex;
      this.optOutReasonsIndex = otherInfo.optOutReasonsIndex;
      this.disableDownloadForUncompletedPackageIndex = otherInfo.disableDownloadForUncompletedPackageIndex;
      this.disableFirstInPersonAffidavitIndex = otherInfo.disableFirstInPersonAffidavitIndex;
      this.disableInPersonAffidavitIndex = otherInfo.disableInPersonAffidavitIndex;
      this.disableSecondInPersonAffidavitIndex = otherInfo.disableSecondInPersonAffidavitIndex;
      this.hideCaptureTextIndex = otherInfo.hideCaptureTextIndex;
      this.hideLanguageDropdownIndex = otherInfo.hideLanguageDropdownIndex;
      this.hidePackageOwnerInPersonIndex = otherInfo.hidePackageOwnerInPersonIndex;
      this.hideWatermarkIndex = otherInfo.hideWatermarkIndex;
      this.maxAuthFailsAllowedIndex = otherInfo.maxAuthFailsAllowedIndex;
      this.inPersonIndex = otherInfo.inPersonIndex;
      this.enforceCaptureSignatureIndex = otherInfo.enforceCaptureSignatureIndex;

      // The map object is taken from the other instance rather than rebuilt, so both instances now
      // hold the same map.
      setIndicesMap(otherInfo.getIndicesMap());
    }

    /**
     * Narrows the result of super.clone to this type so callers need no cast. The long fields are
     * primitives, so the clone carries its own copy of every index.
     */
    @Override
    public final CeremonyColumnInfo clone()
    {
      return (CeremonyColumnInfo) super.clone();
    }

  }

  /**
   * Column indices for this proxy's table. It is taken from the object context in
   * realm$injectObjectContext and read by every accessor.
   */
  private CeremonyColumnInfo columnInfo;
  /**
   * Bundles the Realm, the row and the construction flags for this object. It stays null until
   * realm$injectObjectContext sets it, and it is never replaced afterwards.
   */
  private ProxyState<Ceremony> proxyState;
  /**
   * Lazily built wrapper over the declineReasons link list. Once set it is returned on every later
   * call, so all callers share one RealmList instance per proxy.
   */
  private RealmList<RealmString> declineReasonsRealmList;
  /**
   * Lazily built wrapper over the optOutReasons link list. It is cached the same way as
   * declineReasonsRealmList.
   */
  private RealmList<RealmString> optOutReasonsRealmList;
  /**
   * Field names in the same order as the columns that initTable adds. getFieldNames hands out this
   * list.
   */
  private static final List<String> FIELD_NAMES;
  static {
    List<String> fieldNames = new ArrayList<String>();
    fieldNames.add("declineButton");
    fieldNames.add("disableDeclineOther");
    fieldNames.add("declineReasons");
    fieldNames.add("optOutButton");
    fieldNames.add("disableOptOutOther");
    fieldNames.add("optOutReasons");
    fieldNames.add("disableDownloadForUncompletedPackage");
    fieldNames.add("disableFirstInPersonAffidavit");
    fieldNames.add("disableInPersonAffidavit");
    fieldNames.add("disableSecondInPersonAffidavit");
    fieldNames.add("hideCaptureText");
    fieldNames.add("hideLanguageDropdown");
    fieldNames.add("hidePackageOwnerInPerson");
    fieldNames.add("hideWatermark");
    fieldNames.add("maxAuthFailsAllowed");
    fieldNames.add("inPerson");
    fieldNames.add("enforceCaptureSignature");
    // Wrapped as unmodifiable, so callers of getFieldNames cannot add, remove or reorder entries
    // in the shared static list.
    FIELD_NAMES = Collections.unmodifiableList(fieldNames);
  }

  /**
   * Marks construction as finished. proxyState must already be set by realm$injectObjectContext
   * before this body runs, or the call throws NullPointerException. Setters called before this
   * point take their under-construction branch.
   */
  CeremonyRealmProxy()
  {
    proxyState.setConstructionFinished();
  }

  /**
   * Fills in the Realm, row, column info and construction options from the context that
   * BaseRealm.objectContext holds for the current thread. The early return makes a second call a
   * no-op, so the first context wins.
   */
  @SuppressWarnings("cast")
  public void realm$injectObjectContext()
  {
    // A non-null proxyState means the context was already injected, and injecting it again would
    // throw away the existing row binding.
    if (this.proxyState != null) {
      return;
    }
    // The context is read from the thread-local BaseRealm.objectContext, so it must be filled on
    // the same thread, before this proxy is constructed.
    final BaseRealm.RealmObjectContext context = BaseRealm.objectContext.get();
    this.columnInfo = (CeremonyColumnInfo) context.getColumnInfo();
    this.proxyState = new ProxyState<Ceremony>(this);
    proxyState.setRealm$realm(context.getRealm());
    proxyState.setRow$realm(context.getRow());
    // These two flags decide how setters behave during construction: whether default values are
    // written at all, and which list fields are skipped.
    proxyState.setAcceptDefaultValue$realm(context.getAcceptDefaultValue());
    proxyState.setExcludeFields$realm(context.getExcludeFields());
  }

  /**
   * Reads the declineButton cell of the bound row. checkIfValid runs first so that a closed Realm
   * or a wrong thread fails before the row is touched.
   */
  @SuppressWarnings("cast")
  public boolean realmGet$declineButton()
  {
    proxyState.getRealm$realm().checkIfValid();
    return (boolean) proxyState.getRow$realm().getBoolean(columnInfo.declineButtonIndex);
  }

  /**
   * Writes the declineButton cell. During construction the value is written only when defaults are
   * accepted, and it goes through the table with the row index. Afterwards it goes straight to the
   * row, after a validity check.
   */
  public void realmSet$declineButton(boolean value)
  {
    // While the object is still being built, a setter call comes from the model's own field
    // initialisation, so it is handled separately from a normal write.
    if (proxyState.isUnderConstruction()) {
      // When defaults are not accepted, the value set during construction is dropped and the row
      // keeps whatever the table already holds for it.
      if (!proxyState.getAcceptDefaultValue$realm()) {
        return;
      }
      final Row row = proxyState.getRow$realm();
      // The table-level setBoolean with a trailing true flag is the construction-time path, and it
      // takes the column and the row index explicitly.
      row.getTable().setBoolean(columnInfo.declineButtonIndex, row.getIndex(), value, true);
      return;
    }
    // For a normal write the Realm is checked first, so that a closed Realm or a wrong thread
    // fails before the row is changed.
    proxyState.getRealm$realm().checkIfValid();
    proxyState.getRow$realm().setBoolean(columnInfo.declineButtonIndex, value);
  }

  /**
   * Reads disableDeclineOther in the same checked way as realmGet$declineButton.
   */
  @SuppressWarnings("cast")
  public boolean realmGet$disableDeclineOther()
  {
    proxyState.getRealm$realm().checkIfValid();
    return (boolean) proxyState.getRow$realm().getBoolean(columnInfo.disableDeclineOtherIndex);
  }

  /**
   * Writes disableDeclineOther in the same way as realmSet$declineButton: during construction it
   * skips or writes through the table, otherwise it writes straight to the row.
   */
  public void realmSet$disableDeclineOther(boolean value)
  {
    if (proxyState.isUnderConstruction()) {
      if (!proxyState.getAcceptDefaultValue$realm()) {
        return;
      }
      final Row row = proxyState.getRow$realm();
      row.getTable().setBoolean(columnInfo.disableDeclineOtherIndex, row.getIndex(), value, true);
      return;
    }
    proxyState.getRealm$realm().checkIfValid();
    proxyState.getRow$realm().setBoolean(columnInfo.disableDeclineOtherIndex, value);
  }

  /**
   * Returns a RealmList that is backed by the declineReasons link list of this row. Changes made
   * through the returned list go to the stored links, not to a detached copy.
   */
  @SuppressWarnings("cast")
  public RealmList<RealmString> realmGet$declineReasons()
  {
    // The validity check runs even when the cached list is returned, so a closed Realm still
    // throws here.
    proxyState.getRealm$realm().checkIfValid();
    // use the cached value if available
    if (declineReasonsRealmList != null) {
      return declineReasonsRealmList;
    } else {
      // The first call wraps the row's LinkView in a managed RealmList for RealmString. That
      // wrapper is stored and returned from then on.
      LinkView linkView = proxyState.getRow$realm().getLinkList(columnInfo.declineReasonsIndex);
      declineReasonsRealmList = new RealmList<RealmString>(RealmString.class, linkView, proxyState.getRealm$realm());
      return declineReasonsRealmList;
    }
  }

  /**
   * Replaces the whole declineReasons link list with the elements of value. Passing null leaves
   * the list empty.
   */
  public void realmSet$declineReasons(RealmList<RealmString> value)
  {
    // The construction-time branch only returns early or converts an unmanaged list. After that it
    // falls through to the same link-replacing code as a normal write.
    if (proxyState.isUnderConstruction()) {
      if (!proxyState.getAcceptDefaultValue$realm()) {
        return;
      }
      // Fields named in excludeFields are left alone during construction.
      // createOrUpdateUsingJsonObject puts declineReasons there when the JSON carries that key,
      // and fills the list itself afterwards.
      if (proxyState.getExcludeFields$realm().contains("declineReasons")) {
        return;
      }
      // An unmanaged list cannot be linked directly, so it is rebuilt with managed elements before
      // the links are written.
      if (value != null && !value.isManaged()) {
        final Realm realm = (Realm) proxyState.getRealm$realm();
        final RealmList<RealmString> original = value;
        value = new RealmList<RealmString>();
        for (RealmString item : original) {
          // Null items and items that are already managed are kept as they are. Only unmanaged
          // items are copied into the Realm.
          if (item == null || RealmObject.isManaged(item)) {
            value.add(item);
          } else {
            // copyToRealm stores a new managed RealmString and returns it. The new list holds that
            // managed copy, not the caller's object.
            value.add(realm.copyToRealm(item));
          }
        }
      }
    }

    // Outside construction, value is the caller's list unchanged. Every element must then already
    // be managed, or the loop below throws.
    proxyState.getRealm$realm().checkIfValid();
    LinkView links = proxyState.getRow$realm().getLinkList(columnInfo.declineReasonsIndex);
    // The existing links are removed before any check on value, so a null value or a throw partway
    // through leaves the list empty or holding only the elements linked before the failing one.
    links.clear();
    // Null value means an empty link list rather than an error.
    if (value == null) {
      return;
    }
    for (RealmModel linkedObject : (RealmList<? extends RealmModel>) value) {
      // Each element has to be a managed, valid object because only the index of its row is stored
      // in the link list.
      if (!(RealmObject.isManaged(linkedObject) && RealmObject.isValid(linkedObject))) {
        throw new IllegalArgumentException("Each element of 'value' must be a valid managed object.");
      }
      // The Realm instances are compared by reference, so an element from another Realm instance
      // is rejected even when both point at the same file.
      if (((RealmObjectProxy)linkedObject).realmGet$proxyState().getRealm$realm() != proxyState.getRealm$realm()) {
        throw new IllegalArgumentException("Each element of 'value' must belong to the same Realm.");
      }
      // The link list stores the linked object's row index in the RealmString table, not the
      // object itself.
      links.add(((RealmObjectProxy)linkedObject).realmGet$proxyState().getRow$realm().getIndex());
    }
  }

  /**
   * Reads optOutButton from the bound row after the validity check.
   */
  @SuppressWarnings("cast")
  public boolean realmGet$optOutButton()
  {
    proxyState.getRealm$realm().checkIfValid();
    return (boolean) proxyState.getRow$realm().getBoolean(columnInfo.optOutButtonIndex);
  }

  /**
   * Writes optOutButton. It follows the same construction rule as the other boolean setters: skip
   * the write, write through the table, or write straight to the row.
   */
  public void realmSet$optOutButton(boolean value)
  {
    if (proxyState.isUnderConstruction()) {
      if (!proxyState.getAcceptDefaultValue$realm()) {
        return;
      }
      final Row row = proxyState.getRow$realm();
      row.getTable().setBoolean(columnInfo.optOutButtonIndex, row.getIndex(), value, true);
      return;
    }
    proxyState.getRealm$realm().checkIfValid();
    proxyState.getRow$realm().setBoolean(columnInfo.optOutButtonIndex, value);
  }

  /**
   * Reads disableOptOutOther from the bound row after the validity check.
   */
  @SuppressWarnings("cast")
  public boolean realmGet$disableOptOutOther()
  {
    proxyState.getRealm$realm().checkIfValid();
    return (boolean) proxyState.getRow$realm().getBoolean(columnInfo.disableOptOutOtherIndex);
  }

  /**
   * Writes disableOptOutOther, with the same construction-time handling as the other boolean
   * setters.
   */
  public void realmSet$disableOptOutOther(boolean value)
  {
    if (proxyState.isUnderConstruction()) {
      if (!proxyState.getAcceptDefaultValue$realm()) {
        return;
      }
      final Row row = proxyState.getRow$realm();
      row.getTable().setBoolean(columnInfo.disableOptOutOtherIndex, row.getIndex(), value, true);
      return;
    }
    proxyState.getRealm$realm().checkIfValid();
    proxyState.getRow$realm().setBoolean(columnInfo.disableOptOutOtherIndex, value);
  }

  /**
   * Returns the cached managed RealmList for optOutReasons, building it from the row's LinkView on
   * the first call.
   */
  @SuppressWarnings("cast")
  public RealmList<RealmString> realmGet$optOutReasons()
  {
    proxyState.getRealm$realm().checkIfValid();
    // use the cached value if available
    if (optOutReasonsRealmList != null) {
      return optOutReasonsRealmList;
    } else {
      // The optOutReasons column index picks this row's link list. It wraps the RealmString table
      // just as declineReasons does.
      LinkView linkView = proxyState.getRow$realm().getLinkList(columnInfo.optOutReasonsIndex);
      optOutReasonsRealmList = new RealmList<RealmString>(RealmString.class, linkView, proxyState.getRealm$realm());
      return optOutReasonsRealmList;
    }
  }

  /**
   * Replaces all optOutReasons links with value, using the same conversion and checks as
   * realmSet$declineReasons.
   */
  public void realmSet$optOutReasons(RealmList<RealmString> value)
  {
    if (proxyState.isUnderConstruction()) {
      if (!proxyState.getAcceptDefaultValue$realm()) {
        return;
      }
      // Skipped during construction when listed in excludeFields, so JSON import can fill the list
      // itself without it being overwritten.
      if (proxyState.getExcludeFields$realm().contains("optOutReasons")) {
        return;
      }
      // Rebuilds an unmanaged list so that each element is managed before it is linked. Null and
      // already-managed items pass through unchanged.
      if (value != null && !value.isManaged()) {
        final Realm realm = (Realm) proxyState.getRealm$realm();
        final RealmList<RealmString> original = value;
        value = new RealmList<RealmString>();
        for (RealmString item : original) {
          if (item == null || RealmObject.isManaged(item)) {
            value.add(item);
          } else {
            value.add(realm.copyToRealm(item));
          }
        }
      }
    }

    proxyState.getRealm$realm().checkIfValid();
    LinkView links = proxyState.getRow$realm().getLinkList(columnInfo.optOutReasonsIndex);
    // The list is emptied first, so after a null value the list has zero links.
    links.clear();
    if (value == null) {
      return;
    }
    for (RealmModel linkedObject : (RealmList<? extends RealmModel>) value) {
      // Elements that are unmanaged or invalid are rejected with IllegalArgumentException, and
      // links added before them stay in place.
      if (!(RealmObject.isManaged(linkedObject) && RealmObject.isValid(linkedObject))) {
        throw new IllegalArgumentException("Each element of 'value' must be a valid managed object.");
      }
      // The element must come from this very Realm instance, compared by reference.
      if (((RealmObjectProxy)linkedObject).realmGet$proxyState().getRealm$realm() != proxyState.getRealm$realm()) {
        throw new IllegalArgumentException("Each element of 'value' must belong to the same Realm.");
      }
      links.add(((RealmObjectProxy)linkedObject).realmGet$proxyState().getRow$realm().getIndex());
    }
  }

  /**
   * Reads disableDownloadForUncompletedPackage from the bound row after the validity check.
   */
  @SuppressWarnings("cast")
  public boolean realmGet$disableDownloadForUncompletedPackage()
  {
    proxyState.getRealm$realm().checkIfValid();
    return (boolean) proxyState.getRow$realm().getBoolean(columnInfo.disableDownloadForUncompletedPackageIndex);
  }

  /**
   * Writes disableDownloadForUncompletedPackage, with the same construction-time handling as the
   * other boolean setters.
   */
  public void realmSet$disableDownloadForUncompletedPackage(boolean value)
  {
    if (proxyState.isUnderConstruction()) {
      if (!proxyState.getAcceptDefaultValue$realm()) {
        return;
      }
      final Row row = proxyState.getRow$realm();
      row.getTable().setBoolean(columnInfo.disableDownloadForUncompletedPackageIndex, row.getIndex(), value, true);
      return;
    }
    proxyState.getRealm$realm().checkIfValid();
    proxyState.getRow$realm().setBoolean(columnInfo.disableDownloadForUncompletedPackageIndex, value);
  }

  /**
   * Reads disableFirstInPersonAffidavit from the bound row after the validity check.
   */
  @SuppressWarnings("cast")
  public boolean realmGet$disableFirstInPersonAffidavit()
  {
    proxyState.getRealm$realm().checkIfValid();
    return (boolean) proxyState.getRow$realm().getBoolean(columnInfo.disableFirstInPersonAffidavitIndex);
  }

  /**
   * Writes disableFirstInPersonAffidavit, with the same construction-time handling as the other
   * boolean setters.
   */
  public void realmSet$disableFirstInPersonAffidavit(boolean value)
  {
    if (proxyState.isUnderConstruction()) {
      if (!proxyState.getAcceptDefaultValue$realm()) {
        return;
      }
      final Row row = proxyState.getRow$realm();
      row.getTable().setBoolean(columnInfo.disableFirstInPersonAffidavitIndex, row.getIndex(), value, true);
      return;
    }
    proxyState.getRealm$realm().checkIfValid();
    proxyState.getRow$realm().setBoolean(columnInfo.disableFirstInPersonAffidavitIndex, value);
  }

  /**
   * Reads disableInPersonAffidavit from the bound row after the validity check.
   */
  @SuppressWarnings("cast")
  public boolean realmGet$disableInPersonAffidavit()
  {
    proxyState.getRealm$realm().checkIfValid();
    return (boolean) proxyState.getRow$realm().getBoolean(columnInfo.disableInPersonAffidavitIndex);
  }

  /**
   * Writes disableInPersonAffidavit, with the same construction-time handling as the other boolean
   * setters.
   */
  public void realmSet$disableInPersonAffidavit(boolean value)
  {
    if (proxyState.isUnderConstruction()) {
      if (!proxyState.getAcceptDefaultValue$realm()) {
        return;
      }
      final Row row = proxyState.getRow$realm();
      row.getTable().setBoolean(columnInfo.disableInPersonAffidavitIndex, row.getIndex(), value, true);
      return;
    }
    proxyState.getRealm$realm().checkIfValid();
    proxyState.getRow$realm().setBoolean(columnInfo.disableInPersonAffidavitIndex, value);
  }

  /**
   * Reads disableSecondInPersonAffidavit from the bound row after the validity check.
   */
  @SuppressWarnings("cast")
  public boolean realmGet$disableSecondInPersonAffidavit()
  {
    proxyState.getRealm$realm().checkIfValid();
    return (boolean) proxyState.getRow$realm().getBoolean(columnInfo.disableSecondInPersonAffidavitIndex);
  }

  /**
   * Writes disableSecondInPersonAffidavit, with the same construction-time handling as the other
   * boolean setters.
   */
  public void realmSet$disableSecondInPersonAffidavit(boolean value)
  {
    if (proxyState.isUnderConstruction()) {
      if (!proxyState.getAcceptDefaultValue$realm()) {
        return;
      }
      final Row row = proxyState.getRow$realm();
      row.getTable().setBoolean(columnInfo.disableSecondInPersonAffidavitIndex, row.getIndex(), value, true);
      return;
    }
    proxyState.getRealm$realm().checkIfValid();
    proxyState.getRow$realm().setBoolean(columnInfo.disableSecondInPersonAffidavitIndex, value);
  }

  /**
   * Reads hideCaptureText from the bound row after the validity check.
   */
  @SuppressWarnings("cast")
  public boolean realmGet$hideCaptureText()
  {
    proxyState.getRealm$realm().checkIfValid();
    return (boolean) proxyState.getRow$realm().getBoolean(columnInfo.hideCaptureTextIndex);
  }

  /**
   * Writes hideCaptureText, with the same construction-time handling as the other boolean setters.
   */
  public void realmSet$hideCaptureText(boolean value)
  {
    if (proxyState.isUnderConstruction()) {
      if (!proxyState.getAcceptDefaultValue$realm()) {
        return;
      }
      final Row row = proxyState.getRow$realm();
      row.getTable().setBoolean(columnInfo.hideCaptureTextIndex, row.getIndex(), value, true);
      return;
    }
    proxyState.getRealm$realm().checkIfValid();
    proxyState.getRow$realm().setBoolean(columnInfo.hideCaptureTextIndex, value);
  }

  /**
   * Reads hideLanguageDropdown from the bound row after the validity check.
   */
  @SuppressWarnings("cast")
  public boolean realmGet$hideLanguageDropdown()
  {
    proxyState.getRealm$realm().checkIfValid();
    return (boolean) proxyState.getRow$realm().getBoolean(columnInfo.hideLanguageDropdownIndex);
  }

  /**
   * Writes hideLanguageDropdown, with the same construction-time handling as the other boolean
   * setters.
   */
  public void realmSet$hideLanguageDropdown(boolean value)
  {
    if (proxyState.isUnderConstruction()) {
      if (!proxyState.getAcceptDefaultValue$realm()) {
        return;
      }
      final Row row = proxyState.getRow$realm();
      row.getTable().setBoolean(columnInfo.hideLanguageDropdownIndex, row.getIndex(), value, true);
      return;
    }
    proxyState.getRealm$realm().checkIfValid();
    proxyState.getRow$realm().setBoolean(columnInfo.hideLanguageDropdownIndex, value);
  }

  /**
   * Reads hidePackageOwnerInPerson from the bound row after the validity check.
   */
  @SuppressWarnings("cast")
  public boolean realmGet$hidePackageOwnerInPerson()
  {
    proxyState.getRealm$realm().checkIfValid();
    return (boolean) proxyState.getRow$realm().getBoolean(columnInfo.hidePackageOwnerInPersonIndex);
  }

  /**
   * Writes hidePackageOwnerInPerson, with the same construction-time handling as the other boolean
   * setters.
   */
  public void realmSet$hidePackageOwnerInPerson(boolean value)
  {
    if (proxyState.isUnderConstruction()) {
      if (!proxyState.getAcceptDefaultValue$realm()) {
        return;
      }
      final Row row = proxyState.getRow$realm();
      row.getTable().setBoolean(columnInfo.hidePackageOwnerInPersonIndex, row.getIndex(), value, true);
      return;
    }
    proxyState.getRealm$realm().checkIfValid();
    proxyState.getRow$realm().setBoolean(columnInfo.hidePackageOwnerInPersonIndex, value);
  }

  /**
   * Reads hideWatermark from the bound row after the validity check.
   */
  @SuppressWarnings("cast")
  public boolean realmGet$hideWatermark()
  {
    proxyState.getRealm$realm().checkIfValid();
    return (boolean) proxyState.getRow$realm().getBoolean(columnInfo.hideWatermarkIndex);
  }

  /**
   * Writes hideWatermark, with the same construction-time handling as the other boolean setters.
   */
  public void realmSet$hideWatermark(boolean value)
  {
    if (proxyState.isUnderConstruction()) {
      if (!proxyState.getAcceptDefaultValue$realm()) {
        return;
      }
      final Row row = proxyState.getRow$realm();
      row.getTable().setBoolean(columnInfo.hideWatermarkIndex, row.getIndex(), value, true);
      return;
    }
    proxyState.getRealm$realm().checkIfValid();
    proxyState.getRow$realm().setBoolean(columnInfo.hideWatermarkIndex, value);
  }

  /**
   * Reads the only integer column. The INTEGER cell is fetched as a long and narrowed to int.
   */
  @SuppressWarnings("cast")
  public int realmGet$maxAuthFailsAllowed()
  {
    proxyState.getRealm$realm().checkIfValid();
    // The narrowing cast keeps the low 32 bits. A stored 4294967301 (2^32 + 5) would come back as
    // 5. Values written through the int setter always fit, so they come back unchanged.
    return (int) proxyState.getRow$realm().getLong(columnInfo.maxAuthFailsAllowedIndex);
  }

  /**
   * Writes maxAuthFailsAllowed. The int is widened to long for setLong, and construction-time
   * handling matches the boolean setters.
   */
  public void realmSet$maxAuthFailsAllowed(int value)
  {
    if (proxyState.isUnderConstruction()) {
      if (!proxyState.getAcceptDefaultValue$realm()) {
        return;
      }
      final Row row = proxyState.getRow$realm();
      row.getTable().setLong(columnInfo.maxAuthFailsAllowedIndex, row.getIndex(), value, true);
      return;
    }
    proxyState.getRealm$realm().checkIfValid();
    proxyState.getRow$realm().setLong(columnInfo.maxAuthFailsAllowedIndex, value);
  }

  /**
   * Reads inPerson from the bound row after the validity check.
   */
  @SuppressWarnings("cast")
  public boolean realmGet$inPerson()
  {
    proxyState.getRealm$realm().checkIfValid();
    return (boolean) proxyState.getRow$realm().getBoolean(columnInfo.inPersonIndex);
  }

  /**
   * Writes inPerson, with the same construction-time handling as the other boolean setters.
   */
  public void realmSet$inPerson(boolean value)
  {
    if (proxyState.isUnderConstruction()) {
      if (!proxyState.getAcceptDefaultValue$realm()) {
        return;
      }
      final Row row = proxyState.getRow$realm();
      row.getTable().setBoolean(columnInfo.inPersonIndex, row.getIndex(), value, true);
      return;
    }
    proxyState.getRealm$realm().checkIfValid();
    proxyState.getRow$realm().setBoolean(columnInfo.inPersonIndex, value);
  }

  /**
   * Reads enforceCaptureSignature from the bound row after the validity check.
   */
  @SuppressWarnings("cast")
  public boolean realmGet$enforceCaptureSignature()
  {
    proxyState.getRealm$realm().checkIfValid();
    return (boolean) proxyState.getRow$realm().getBoolean(columnInfo.enforceCaptureSignatureIndex);
  }

  /**
   * Writes enforceCaptureSignature, with the same construction-time handling as the other boolean
   * setters.
   */
  public void realmSet$enforceCaptureSignature(boolean value)
  {
    if (proxyState.isUnderConstruction()) {
      if (!proxyState.getAcceptDefaultValue$realm()) {
        return;
      }
      final Row row = proxyState.getRow$realm();
      row.getTable().setBoolean(columnInfo.enforceCaptureSignatureIndex, row.getIndex(), value, true);
      return;
    }
    proxyState.getRealm$realm().checkIfValid();
    proxyState.getRow$realm().setBoolean(columnInfo.enforceCaptureSignatureIndex, value);
  }

  /**
   * Adds the Ceremony class with all seventeen properties to realmSchema if it is absent, and
   * returns it. If it is already present, the existing entry is returned and left unchanged.
   */
  public static RealmObjectSchema createRealmObjectSchema(RealmSchema realmSchema)
  {
    if (!realmSchema.contains("Ceremony")) {
      RealmObjectSchema realmObjectSchema = realmSchema.create("Ceremony");
      realmObjectSchema.add(new Property("declineButton", RealmFieldType.BOOLEAN, false, false, true));
      realmObjectSchema.add(new Property("disableDeclineOther", RealmFieldType.BOOLEAN, false, false, true));
      // A LIST property needs its target class to exist in the schema, so RealmString is created
      // first when it is missing.
      if (!realmSchema.contains("RealmString")) {
        RealmStringRealmProxy.createRealmObjectSchema(realmSchema);
      }
      realmObjectSchema.add(new Property("declineReasons", RealmFieldType.LIST, realmSchema.get("RealmString")));
      realmObjectSchema.add(new Property("optOutButton", RealmFieldType.BOOLEAN, false, false, true));
      realmObjectSchema.add(new Property("disableOptOutOther", RealmFieldType.BOOLEAN, false, false, true));
      // By this point the declineReasons step has already made sure RealmString exists, so this
      // second check finds it present and creates nothing.
      if (!realmSchema.contains("RealmString")) {
        RealmStringRealmProxy.createRealmObjectSchema(realmSchema);
      }
      realmObjectSchema.add(new Property("optOutReasons", RealmFieldType.LIST, realmSchema.get("RealmString")));
      realmObjectSchema.add(new Property("disableDownloadForUncompletedPackage", RealmFieldType.BOOLEAN, false, false, true));
      realmObjectSchema.add(new Property("disableFirstInPersonAffidavit", RealmFieldType.BOOLEAN, false, false, true));
      realmObjectSchema.add(new Property("disableInPersonAffidavit", RealmFieldType.BOOLEAN, false, false, true));
      realmObjectSchema.add(new Property("disableSecondInPersonAffidavit", RealmFieldType.BOOLEAN, false, false, true));
      realmObjectSchema.add(new Property("hideCaptureText", RealmFieldType.BOOLEAN, false, false, true));
      realmObjectSchema.add(new Property("hideLanguageDropdown", RealmFieldType.BOOLEAN, false, false, true));
      realmObjectSchema.add(new Property("hidePackageOwnerInPerson", RealmFieldType.BOOLEAN, false, false, true));
      realmObjectSchema.add(new Property("hideWatermark", RealmFieldType.BOOLEAN, false, false, true));
      realmObjectSchema.add(new Property("maxAuthFailsAllowed", RealmFieldType.INTEGER, false, false, true));
      realmObjectSchema.add(new Property("inPerson", RealmFieldType.BOOLEAN, false, false, true));
      realmObjectSchema.add(new Property("enforceCaptureSignature", RealmFieldType.BOOLEAN, false, false, true));
      return realmObjectSchema;
    }
    return realmSchema.get("Ceremony");
  }

  /**
   * Creates class_Ceremony with its columns in the FIELD_NAMES order when the table does not exist
   * yet. Otherwise it returns the existing table without changing it.
   */
  public static Table initTable(SharedRealm sharedRealm)
  {
    if (!sharedRealm.hasTable("class_Ceremony")) {
      Table table = sharedRealm.getTable("class_Ceremony");
      table.addColumn(RealmFieldType.BOOLEAN, "declineButton", false);
      table.addColumn(RealmFieldType.BOOLEAN, "disableDeclineOther", false);
      // A link column can only be added against an existing target table, so class_RealmString is
      // initialised first when it is absent.
      if (!sharedRealm.hasTable("class_RealmString")) {
        RealmStringRealmProxy.initTable(sharedRealm);
      }
      // The declineReasons column links to class_RealmString, so each cell holds a list of row
      // references into that table.
      table.addColumnLink(RealmFieldType.LIST, "declineReasons", sharedRealm.getTable("class_RealmString"));
      table.addColumn(RealmFieldType.BOOLEAN, "optOutButton", false);
      table.addColumn(RealmFieldType.BOOLEAN, "disableOptOutOther", false);
      if (!sharedRealm.hasTable("class_RealmString")) {
        RealmStringRealmProxy.initTable(sharedRealm);
      }
      table.addColumnLink(RealmFieldType.LIST, "optOutReasons", sharedRealm.getTable("class_RealmString"));
      table.addColumn(RealmFieldType.BOOLEAN, "disableDownloadForUncompletedPackage", false);
      table.addColumn(RealmFieldType.BOOLEAN, "disableFirstInPersonAffidavit", false);
      table.addColumn(RealmFieldType.BOOLEAN, "disableInPersonAffidavit", false);
      table.addColumn(RealmFieldType.BOOLEAN, "disableSecondInPersonAffidavit", false);
      table.addColumn(RealmFieldType.BOOLEAN, "hideCaptureText", false);
      table.addColumn(RealmFieldType.BOOLEAN, "hideLanguageDropdown", false);
      table.addColumn(RealmFieldType.BOOLEAN, "hidePackageOwnerInPerson", false);
      table.addColumn(RealmFieldType.BOOLEAN, "hideWatermark", false);
      table.addColumn(RealmFieldType.INTEGER, "maxAuthFailsAllowed", false);
      table.addColumn(RealmFieldType.BOOLEAN, "inPerson", false);
      table.addColumn(RealmFieldType.BOOLEAN, "enforceCaptureSignature", false);
      table.setPrimaryKey("");
      return table;
    }
    return sharedRealm.getTable("class_Ceremony");
  }

  /**
   * Checks an existing class_Ceremony table against this class's field layout and returns its
   * column indices. Any mismatch throws RealmMigrationNeededException naming the file path, so
   * that a migration is required before the proxy is used.
   */
  public static CeremonyColumnInfo validateTable(SharedRealm sharedRealm, boolean allowExtraColumns)
  {
    if (!sharedRealm.hasTable("class_Ceremony")) {
      // A missing table means the file was written without this class.
      throw new RealmMigrationNeededException(sharedRealm.getPath(), "The 'Ceremony' class is missing from the schema for this Realm.");
    }
    Table table = sharedRealm.getTable("class_Ceremony");
    final long columnCount = table.getColumnCount();
    // The count is compared with the seventeen fields. For example, 16 columns always throw. 18
    // columns are only logged when allowExtraColumns is true and throw otherwise.
    if (columnCount != 17) {
      if (columnCount < 17) {
        throw new RealmMigrationNeededException(sharedRealm.getPath(), "Field count is less than expected - expected 17 but was " + columnCount);
      }
      if (allowExtraColumns) {
        RealmLog.debug("Field count is more than expected - expected 17 but was %1$d", columnCount);
      } else {
        throw new RealmMigrationNeededException(sharedRealm.getPath(), "Field count is more than expected - expected 17 but was " + columnCount);
      }
    }
    // Collects each column's name and type so that every expected field can be checked by name,
    // whatever its position in the table.
    Map<String, RealmFieldType> columnTypes = new HashMap<String, RealmFieldType>();
    for (long i = 0; i < columnCount; i++) {
      columnTypes.put(table.getColumnName(i), table.getColumnType(i));
    }

    // The column indices are resolved before the per-field checks because those checks pass
    // indices to isColumnNullable and getLinkTarget.
    final CeremonyColumnInfo columnInfo = new CeremonyColumnInfo(sharedRealm.getPath(), table);

    // This class declares no primary key, so a table that has one does not match.
    if (table.hasPrimaryKey()) {
      throw new RealmMigrationNeededException(sharedRealm.getPath(), "Primary Key defined for field " + table.getColumnName(table.getPrimaryKey()) + " was removed.");
    }

    // Each plain field gets three checks in turn: the column exists, it has the expected type, and
    // it is not nullable. The last one is required because the Java fields are primitives that
    // cannot hold null.
    if (!columnTypes.containsKey("declineButton")) {
      throw new RealmMigrationNeededException(sharedRealm.getPath(), "Missing field 'declineButton' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
    }
    if (columnTypes.get("declineButton") != RealmFieldType.BOOLEAN) {
      throw new RealmMigrationNeededException(sharedRealm.getPath(), "Invalid type 'boolean' for field 'declineButton' in existing Realm file.");
    }
    if (table.isColumnNullable(columnInfo.declineButtonIndex)) {
      throw new RealmMigrationNeededException(sharedRealm.getPath(), "Field 'declineButton' does support null values in the existing Realm file. Use corresponding boxed type for field 'declineButton' or migrate using RealmObjectSchema.setNullable().");
    }
    if (!columnTypes.containsKey("disableDeclineOther")) {
      throw new RealmMigrationNeededException(sharedRealm.getPath(), "Missing field 'disableDeclineOther' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
    }
    if (columnTypes.get("disableDeclineOther") != RealmFieldType.BOOLEAN) {
      throw new RealmMigrationNeededException(sharedRealm.getPath(), "Invalid type 'boolean' for field 'disableDeclineOther' in existing Realm file.");
    }
    if (table.isColumnNullable(columnInfo.disableDeclineOtherIndex)) {
      throw new RealmMigrationNeededException(sharedRealm.getPath(), "Field 'disableDeclineOther' does support null values in the existing Realm file. Use corresponding boxed type for field 'disableDeclineOther' or migrate using RealmObjectSchema.setNullable().");
    }
    // List fields get different checks: a LIST column must exist, the RealmString table must be
    // present, and the link target must have the same schema as that table.
    if (!columnTypes.containsKey("declineReasons")) {
      throw new RealmMigrationNeededException(sharedRealm.getPath(), "Missing field 'declineReasons'");
    }
    if (columnTypes.get("declineReasons") != RealmFieldType.LIST) {
      throw new RealmMigrationNeededException(sharedRealm.getPath(), "Invalid type 'RealmString' for field 'declineReasons'");
    }
    if (!sharedRealm.hasTable("class_RealmString")) {
      throw new RealmMigrationNeededException(sharedRealm.getPath(), "Missing class 'class_RealmString' for field 'declineReasons'");
    }
    Table declineReasonsTargetTable = sharedRealm.getTable("class_RealmString");
    // Compares the schema of the column's actual link target with class_RealmString, so a list
    // that points at some other class is rejected.
    if (!table.getLinkTarget(columnInfo.declineReasonsIndex).hasSameSchema(declineReasonsTargetTable)) {
      throw new RealmMigrationNeededException(sharedRealm.getPath(), "Invalid RealmList type for field 'declineReasons': '" + table.getLinkTarget(columnInfo.declineReasonsIndex).getName() + "' expected - was '" + declineReasonsTargetTable.getName() + "'");
    }
    if (!columnTypes.containsKey("optOutButton")) {
      throw new RealmMigrationNeededException(sharedRealm.getPath(), "Missing field 'optOutButton' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
    }
    if (columnTypes.get("optOutButton") != RealmFieldType.BOOLEAN) {
      throw new RealmMigrationNeededException(sharedRealm.getPath(), "Invalid type 'boolean' for field 'optOutButton' in existing Realm file.");
    }
    if (table.isColumnNullable(columnInfo.optOutButtonIndex)) {
      throw new RealmMigrationNeededException(sharedRealm.getPath(), "Field 'optOutButton' does support null values in the existing Realm file. Use corresponding boxed type for field 'optOutButton' or migrate using RealmObjectSchema.setNullable().");
    }
    if (!columnTypes.containsKey("disableOptOutOther")) {
      throw new RealmMigrationNeededException(sharedRealm.getPath(), "Missing field 'disableOptOutOther' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
    }
    if (columnTypes.get("disableOptOutOther") != RealmFieldType.BOOLEAN) {
      throw new RealmMigrationNeededException(sharedRealm.getPath(), "Invalid type 'boolean' for field 'disableOptOutOther' in existing Realm file.");
    }
    if (table.isColumnNullable(columnInfo.disableOptOutOtherIndex)) {
      throw new RealmMigrationNeededException(sharedRealm.getPath(), "Field 'disableOptOutOther' does support null values in the existing Realm file. Use corresponding boxed type for field 'disableOptOutOther' or migrate using RealmObjectSchema.setNullable().");
    }
    if (!columnTypes.containsKey("optOutReasons")) {
      throw new RealmMigrationNeededException(sharedRealm.getPath(), "Missing field 'optOutReasons'");
    }
    if (columnTypes.get("optOutReasons") != RealmFieldType.LIST) {
      throw new RealmMigrationNeededException(sharedRealm.getPath(), "Invalid type 'RealmString' for field 'optOutReasons'");
    }
    if (!sharedRealm.hasTable("class_RealmString")) {
      throw new RealmMigrationNeededException(sharedRealm.getPath(), "Missing class 'class_RealmString' for field 'optOutReasons'");
    }
    Table optOutReasonsTargetTable = sharedRealm.getTable("class_RealmString");
    if (!table.getLinkTarget(columnInfo.optOutReasonsIndex).hasSameSchema(optOutReasonsTargetTable)) {
      throw new RealmMigrationNeededException(sharedRealm.getPath(), "Invalid RealmList type for field 'optOutReasons': '" + table.getLinkTarget(columnInfo.optOutReasonsIndex).getName() + "' expected - was '" + optOutReasonsTargetTable.getName() + "'");
    }
    if (!columnTypes.containsKey("disableDownloadForUncompletedPackage")) {
      throw new RealmMigrationNeededException(sharedRealm.getPath(), "Missing field 'disableDownloadForUncompletedPackage' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
    }
    if (columnTypes.get("disableDownloadForUncompletedPackage") != RealmFieldType.BOOLEAN) {
      throw new RealmMigrationNeededException(sharedRealm.getPath(), "Invalid type 'boolean' for field 'disableDownloadForUncompletedPackage' in existing Realm file.");
    }
    if (table.isColumnNullable(columnInfo.disableDownloadForUncompletedPackageIndex)) {
      throw new RealmMigrationNeededException(sharedRealm.getPath(), "Field 'disableDownloadForUncompletedPackage' does support null values in the existing Realm file. Use corresponding boxed type for field 'disableDownloadForUncompletedPackage' or migrate using RealmObjectSchema.setNullable().");
    }
    if (!columnTypes.containsKey("disableFirstInPersonAffidavit")) {
      throw new RealmMigrationNeededException(sharedRealm.getPath(), "Missing field 'disableFirstInPersonAffidavit' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
    }
    if (columnTypes.get("disableFirstInPersonAffidavit") != RealmFieldType.BOOLEAN) {
      throw new RealmMigrationNeededException(sharedRealm.getPath(), "Invalid type 'boolean' for field 'disableFirstInPersonAffidavit' in existing Realm file.");
    }
    if (table.isColumnNullable(columnInfo.disableFirstInPersonAffidavitIndex)) {
      throw new RealmMigrationNeededException(sharedRealm.getPath(), "Field 'disableFirstInPersonAffidavit' does support null values in the existing Realm file. Use corresponding boxed type for field 'disableFirstInPersonAffidavit' or migrate using RealmObjectSchema.setNullable().");
    }
    if (!columnTypes.containsKey("disableInPersonAffidavit")) {
      throw new RealmMigrationNeededException(sharedRealm.getPath(), "Missing field 'disableInPersonAffidavit' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
    }
    if (columnTypes.get("disableInPersonAffidavit") != RealmFieldType.BOOLEAN) {
      throw new RealmMigrationNeededException(sharedRealm.getPath(), "Invalid type 'boolean' for field 'disableInPersonAffidavit' in existing Realm file.");
    }
    if (table.isColumnNullable(columnInfo.disableInPersonAffidavitIndex)) {
      throw new RealmMigrationNeededException(sharedRealm.getPath(), "Field 'disableInPersonAffidavit' does support null values in the existing Realm file. Use corresponding boxed type for field 'disableInPersonAffidavit' or migrate using RealmObjectSchema.setNullable().");
    }
    if (!columnTypes.containsKey("disableSecondInPersonAffidavit")) {
      throw new RealmMigrationNeededException(sharedRealm.getPath(), "Missing field 'disableSecondInPersonAffidavit' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
    }
    if (columnTypes.get("disableSecondInPersonAffidavit") != RealmFieldType.BOOLEAN) {
      throw new RealmMigrationNeededException(sharedRealm.getPath(), "Invalid type 'boolean' for field 'disableSecondInPersonAffidavit' in existing Realm file.");
    }
    if (table.isColumnNullable(columnInfo.disableSecondInPersonAffidavitIndex)) {
      throw new RealmMigrationNeededException(sharedRealm.getPath(), "Field 'disableSecondInPersonAffidavit' does support null values in the existing Realm file. Use corresponding boxed type for field 'disableSecondInPersonAffidavit' or migrate using RealmObjectSchema.setNullable().");
    }
    if (!columnTypes.containsKey("hideCaptureText")) {
      throw new RealmMigrationNeededException(sharedRealm.getPath(), "Missing field 'hideCaptureText' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
    }
    if (columnTypes.get("hideCaptureText") != RealmFieldType.BOOLEAN) {
      throw new RealmMigrationNeededException(sharedRealm.getPath(), "Invalid type 'boolean' for field 'hideCaptureText' in existing Realm file.");
    }
    if (table.isColumnNullable(columnInfo.hideCaptureTextIndex)) {
      throw new RealmMigrationNeededException(sharedRealm.getPath(), "Field 'hideCaptureText' does support null values in the existing Realm file. Use corresponding boxed type for field 'hideCaptureText' or migrate using RealmObjectSchema.setNullable().");
    }
    if (!columnTypes.containsKey("hideLanguageDropdown")) {
      throw new RealmMigrationNeededException(sharedRealm.getPath(), "Missing field 'hideLanguageDropdown' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
    }
    if (columnTypes.get("hideLanguageDropdown") != RealmFieldType.BOOLEAN) {
      throw new RealmMigrationNeededException(sharedRealm.getPath(), "Invalid type 'boolean' for field 'hideLanguageDropdown' in existing Realm file.");
    }
    if (table.isColumnNullable(columnInfo.hideLanguageDropdownIndex)) {
      throw new RealmMigrationNeededException(sharedRealm.getPath(), "Field 'hideLanguageDropdown' does support null values in the existing Realm file. Use corresponding boxed type for field 'hideLanguageDropdown' or migrate using RealmObjectSchema.setNullable().");
    }
    if (!columnTypes.containsKey("hidePackageOwnerInPerson")) {
      throw new RealmMigrationNeededException(sharedRealm.getPath(), "Missing field 'hidePackageOwnerInPerson' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
    }
    if (columnTypes.get("hidePackageOwnerInPerson") != RealmFieldType.BOOLEAN) {
      throw new RealmMigrationNeededException(sharedRealm.getPath(), "Invalid type 'boolean' for field 'hidePackageOwnerInPerson' in existing Realm file.");
    }
    if (table.isColumnNullable(columnInfo.hidePackageOwnerInPersonIndex)) {
      throw new RealmMigrationNeededException(sharedRealm.getPath(), "Field 'hidePackageOwnerInPerson' does support null values in the existing Realm file. Use corresponding boxed type for field 'hidePackageOwnerInPerson' or migrate using RealmObjectSchema.setNullable().");
    }
    if (!columnTypes.containsKey("hideWatermark")) {
      throw new RealmMigrationNeededException(sharedRealm.getPath(), "Missing field 'hideWatermark' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
    }
    if (columnTypes.get("hideWatermark") != RealmFieldType.BOOLEAN) {
      throw new RealmMigrationNeededException(sharedRealm.getPath(), "Invalid type 'boolean' for field 'hideWatermark' in existing Realm file.");
    }
    if (table.isColumnNullable(columnInfo.hideWatermarkIndex)) {
      throw new RealmMigrationNeededException(sharedRealm.getPath(), "Field 'hideWatermark' does support null values in the existing Realm file. Use corresponding boxed type for field 'hideWatermark' or migrate using RealmObjectSchema.setNullable().");
    }
    // maxAuthFailsAllowed is the only field checked for INTEGER. All the other plain fields must
    // be BOOLEAN.
    if (!columnTypes.containsKey("maxAuthFailsAllowed")) {
      throw new RealmMigrationNeededException(sharedRealm.getPath(), "Missing field 'maxAuthFailsAllowed' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
    }
    if (columnTypes.get("maxAuthFailsAllowed") != RealmFieldType.INTEGER) {
      throw new RealmMigrationNeededException(sharedRealm.getPath(), "Invalid type 'int' for field 'maxAuthFailsAllowed' in existing Realm file.");
    }
    if (table.isColumnNullable(columnInfo.maxAuthFailsAllowedIndex)) {
      throw new RealmMigrationNeededException(sharedRealm.getPath(), "Field 'maxAuthFailsAllowed' does support null values in the existing Realm file. Use corresponding boxed type for field 'maxAuthFailsAllowed' or migrate using RealmObjectSchema.setNullable().");
    }
    if (!columnTypes.containsKey("inPerson")) {
      throw new RealmMigrationNeededException(sharedRealm.getPath(), "Missing field 'inPerson' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
    }
    if (columnTypes.get("inPerson") != RealmFieldType.BOOLEAN) {
      throw new RealmMigrationNeededException(sharedRealm.getPath(), "Invalid type 'boolean' for field 'inPerson' in existing Realm file.");
    }
    if (table.isColumnNullable(columnInfo.inPersonIndex)) {
      throw new RealmMigrationNeededException(sharedRealm.getPath(), "Field 'inPerson' does support null values in the existing Realm file. Use corresponding boxed type for field 'inPerson' or migrate using RealmObjectSchema.setNullable().");
    }
    if (!columnTypes.containsKey("enforceCaptureSignature")) {
      throw new RealmMigrationNeededException(sharedRealm.getPath(), "Missing field 'enforceCaptureSignature' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
    }
    if (columnTypes.get("enforceCaptureSignature") != RealmFieldType.BOOLEAN) {
      throw new RealmMigrationNeededException(sharedRealm.getPath(), "Invalid type 'boolean' for field 'enforceCaptureSignature' in existing Realm file.");
    }
    if (table.isColumnNullable(columnInfo.enforceCaptureSignatureIndex)) {
      throw new RealmMigrationNeededException(sharedRealm.getPath(), "Field 'enforceCaptureSignature' does support null values in the existing Realm file. Use corresponding boxed type for field 'enforceCaptureSignature' or migrate using RealmObjectSchema.setNullable().");
    }

    // The indices returned here are the ones the accessors use, so they match the layout of the
    // file that was checked.
    return columnInfo;
  }

  /**
   * Name of the backing table, which is the class name prefixed with class_, as also used in
   * initTable and validateTable.
   */
  public static String getTableName()
  {
    return "class_Ceremony";
  }

  /**
   * Returns the shared unmodifiable list. Any attempt to change it throws.
   */
  public static List<String> getFieldNames()
  {
    return FIELD_NAMES;
  }

  /**
   * Reads one JSON object from the stream into a plain Ceremony, then copies it into realm and
   * returns the managed copy. Keys that are not Ceremony fields are skipped, and fields that are
   * absent keep Ceremony's own initial values.
   */
  @TargetApi(Build.VERSION_CODES.HONEYCOMB)
  @SuppressWarnings("cast")
  public static Ceremony createUsingJsonStream(Realm realm, JsonReader reader)
      throws IOException
  {
    // obj is a plain Ceremony and not a proxy, so the realmSet$ calls below go to Ceremony's own
    // implementations and nothing is written to the Realm until copyToRealm.
    Ceremony obj = new Ceremony();
    reader.beginObject();
    while (reader.hasNext()) {
      String name = reader.nextName();
      if (name.equals("declineButton")) {
        // A JSON null for a primitive field is consumed first and then rejected, because a boolean
        // or int field cannot hold null.
        if (reader.peek() == JsonToken.NULL) {
          reader.skipValue();
          throw new IllegalArgumentException("Trying to set non-nullable field 'declineButton' to null.");
        } else {
          ((CeremonyRealmProxyInterface) obj).realmSet$declineButton((boolean) reader.nextBoolean());
        }
      } else if (name.equals("disableDeclineOther")) {
        if (reader.peek() == JsonToken.NULL) {
          reader.skipValue();
          throw new IllegalArgumentException("Trying to set non-nullable field 'disableDeclineOther' to null.");
        } else {
          ((CeremonyRealmProxyInterface) obj).realmSet$disableDeclineOther((boolean) reader.nextBoolean());
        }
      } else if (name.equals("declineReasons")) {
        // For a list field, JSON null sets the list itself to null. It is not treated as an error.
        if (reader.peek() == JsonToken.NULL) {
          reader.skipValue();
          ((CeremonyRealmProxyInterface) obj).realmSet$declineReasons(null);
        } else {
          ((CeremonyRealmProxyInterface) obj).realmSet$declineReasons(new RealmList<RealmString>());
          // An array replaces the list with a fresh RealmList, and then appends one RealmString
          // per array element.
          reader.beginArray();
          while (reader.hasNext()) {
            // Each element is read by the RealmString proxy, which consumes one JSON value from
            // the same reader.
            RealmString item = RealmStringRealmProxy.createUsingJsonStream(realm, reader);
            ((CeremonyRealmProxyInterface) obj).realmGet$declineReasons().add(item);
          }
          reader.endArray();
        }
      } else if (name.equals("optOutButton")) {
        if (reader.peek() == JsonToken.NULL) {
          reader.skipValue();
          throw new IllegalArgumentException("Trying to set non-nullable field 'optOutButton' to null.");
        } else {
          ((CeremonyRealmProxyInterface) obj).realmSet$optOutButton((boolean) reader.nextBoolean());
        }
      } else if (name.equals("disableOptOutOther")) {
        if (reader.peek() == JsonToken.NULL) {
          reader.skipValue();
          throw new IllegalArgumentException("Trying to set non-nullable field 'disableOptOutOther' to null.");
        } else {
          ((CeremonyRealmProxyInterface) obj).realmSet$disableOptOutOther((boolean) reader.nextBoolean());
        }
      } else if (name.equals("optOutReasons")) {
        if (reader.peek() == JsonToken.NULL) {
          reader.skipValue();
          ((CeremonyRealmProxyInterface) obj).realmSet$optOutReasons(null);
        } else {
          ((CeremonyRealmProxyInterface) obj).realmSet$optOutReasons(new RealmList<RealmString>());
          reader.beginArray();
          while (reader.hasNext()) {
            RealmString item = RealmStringRealmProxy.createUsingJsonStream(realm, reader);
            ((CeremonyRealmProxyInterface) obj).realmGet$optOutReasons().add(item);
          }
          reader.endArray();
        }
      } else if (name.equals("disableDownloadForUncompletedPackage")) {
        if (reader.peek() == JsonToken.NULL) {
          reader.skipValue();
          throw new IllegalArgumentException("Trying to set non-nullable field 'disableDownloadForUncompletedPackage' to null.");
        } else {
          ((CeremonyRealmProxyInterface) obj).realmSet$disableDownloadForUncompletedPackage((boolean) reader.nextBoolean());
        }
      } else if (name.equals("disableFirstInPersonAffidavit")) {
        if (reader.peek() == JsonToken.NULL) {
          reader.skipValue();
          throw new IllegalArgumentException("Trying to set non-nullable field 'disableFirstInPersonAffidavit' to null.");
        } else {
          ((CeremonyRealmProxyInterface) obj).realmSet$disableFirstInPersonAffidavit((boolean) reader.nextBoolean());
        }
      } else if (name.equals("disableInPersonAffidavit")) {
        if (reader.peek() == JsonToken.NULL) {
          reader.skipValue();
          throw new IllegalArgumentException("Trying to set non-nullable field 'disableInPersonAffidavit' to null.");
        } else {
          ((CeremonyRealmProxyInterface) obj).realmSet$disableInPersonAffidavit((boolean) reader.nextBoolean());
        }
      } else if (name.equals("disableSecondInPersonAffidavit")) {
        if (reader.peek() == JsonToken.NULL) {
          reader.skipValue();
          throw new IllegalArgumentException("Trying to set non-nullable field 'disableSecondInPersonAffidavit' to null.");
        } else {
          ((CeremonyRealmProxyInterface) obj).realmSet$disableSecondInPersonAffidavit((boolean) reader.nextBoolean());
        }
      } else if (name.equals("hideCaptureText")) {
        if (reader.peek() == JsonToken.NULL) {
          reader.skipValue();
          throw new IllegalArgumentException("Trying to set non-nullable field 'hideCaptureText' to null.");
        } else {
          ((CeremonyRealmProxyInterface) obj).realmSet$hideCaptureText((boolean) reader.nextBoolean());
        }
      } else if (name.equals("hideLanguageDropdown")) {
        if (reader.peek() == JsonToken.NULL) {
          reader.skipValue();
          throw new IllegalArgumentException("Trying to set non-nullable field 'hideLanguageDropdown' to null.");
        } else {
          ((CeremonyRealmProxyInterface) obj).realmSet$hideLanguageDropdown((boolean) reader.nextBoolean());
        }
      } else if (name.equals("hidePackageOwnerInPerson")) {
        if (reader.peek() == JsonToken.NULL) {
          reader.skipValue();
          throw new IllegalArgumentException("Trying to set non-nullable field 'hidePackageOwnerInPerson' to null.");
        } else {
          ((CeremonyRealmProxyInterface) obj).realmSet$hidePackageOwnerInPerson((boolean) reader.nextBoolean());
        }
      } else if (name.equals("hideWatermark")) {
        if (reader.peek() == JsonToken.NULL) {
          reader.skipValue();
          throw new IllegalArgumentException("Trying to set non-nullable field 'hideWatermark' to null.");
        } else {
          ((CeremonyRealmProxyInterface) obj).realmSet$hideWatermark((boolean) reader.nextBoolean());
        }
      } else if (name.equals("maxAuthFailsAllowed")) {
        if (reader.peek() == JsonToken.NULL) {
          reader.skipValue();
          throw new IllegalArgumentException("Trying to set non-nullable field 'maxAuthFailsAllowed' to null.");
        } else {
          ((CeremonyRealmProxyInterface) obj).realmSet$maxAuthFailsAllowed((int) reader.nextInt());
        }
      } else if (name.equals("inPerson")) {
        if (reader.peek() == JsonToken.NULL) {
          reader.skipValue();
          throw new IllegalArgumentException("Trying to set non-nullable field 'inPerson' to null.");
        } else {
          ((CeremonyRealmProxyInterface) obj).realmSet$inPerson((boolean) reader.nextBoolean());
        }
      } else if (name.equals("enforceCaptureSignature")) {
        if (reader.peek() == JsonToken.NULL) {
          reader.skipValue();
          throw new IllegalArgumentException("Trying to set non-nullable field 'enforceCaptureSignature' to null.");
        } else {
          ((CeremonyRealmProxyInterface) obj).realmSet$enforceCaptureSignature((boolean) reader.nextBoolean());
        }
      } else {
        // Unknown keys are skipped together with their whole value, so the reader stays on the
        // next name.
        reader.skipValue();
      }
    }
    reader.endObject();
    // The object is copied into the Realm only after endObject, so the whole JSON object has to
    // parse before anything is stored.
    return realm.copyToRealm(obj);
  }

  /**
   * Creates a managed Ceremony in realm and then sets each field whose key is present in json.
   * Missing keys keep the value set at creation. update is only passed on to the RealmString items
   * of both lists.
   */
  public static Ceremony createOrUpdateUsingJsonObject(Realm realm, JSONObject json, boolean update)
      throws JSONException
  {
    // Lists that the JSON will fill are named here, so that their setters skip them while the new
    // object is being constructed.
    final List<String> excludeFields = new ArrayList<String>(2);
    if (json.has("declineReasons")) {
      excludeFields.add("declineReasons");
    }
    if (json.has("optOutReasons")) {
      excludeFields.add("optOutReasons");
    }
    // The object is managed from this point on, so every later setter writes straight to its row.
    Ceremony obj = realm.createObjectInternal(Ceremony.class, true, excludeFields);
    if (json.has("declineButton")) {
      // JSON null for any primitive field throws IllegalArgumentException. Fields handled before
      // that key keep the values already written to the row.
      if (json.isNull("declineButton")) {
        throw new IllegalArgumentException("Trying to set non-nullable field 'declineButton' to null.");
      } else {
        ((CeremonyRealmProxyInterface) obj).realmSet$declineButton((boolean) json.getBoolean("declineButton"));
      }
    }
    if (json.has("disableDeclineOther")) {
      if (json.isNull("disableDeclineOther")) {
        throw new IllegalArgumentException("Trying to set non-nullable field 'disableDeclineOther' to null.");
      } else {
        ((CeremonyRealmProxyInterface) obj).realmSet$disableDeclineOther((boolean) json.getBoolean("disableDeclineOther"));
      }
    }
    // For lists, JSON null clears the link list through realmSet$declineReasons. An array clears
    // it and then appends one item per element.
    if (json.has("declineReasons")) {
      if (json.isNull("declineReasons")) {
        ((CeremonyRealmProxyInterface) obj).realmSet$declineReasons(null);
      } else {
        ((CeremonyRealmProxyInterface) obj).realmGet$declineReasons().clear();
        JSONArray array = json.getJSONArray("declineReasons");
        for (int i = 0; i < array.length(); i++) {
          // Each array element must be a JSON object. It is turned into a RealmString with the
          // same update flag.
          RealmString item = RealmStringRealmProxy.createOrUpdateUsingJsonObject(realm, array.getJSONObject(i), update);
          ((CeremonyRealmProxyInterface) obj).realmGet$declineReasons().add(item);
        }
      }
    }
    if (json.has("optOutButton")) {
      if (json.isNull("optOutButton")) {
        throw new IllegalArgumentException("Trying to set non-nullable field 'optOutButton' to null.");
      } else {
        ((CeremonyRealmProxyInterface) obj).realmSet$optOutButton((boolean) json.getBoolean("optOutButton"));
      }
    }
    if (json.has("disableOptOutOther")) {
      if (json.isNull("disableOptOutOther")) {
        throw new IllegalArgumentException("Trying to set non-nullable field 'disableOptOutOther' to null.");
      } else {
        ((CeremonyRealmProxyInterface) obj).realmSet$disableOptOutOther((boolean) json.getBoolean("disableOptOutOther"));
      }
    }
    if (json.has("optOutReasons")) {
      if (json.isNull("optOutReasons")) {
        ((CeremonyRealmProxyInterface) obj).realmSet$optOutReasons(null);
      } else {
        ((CeremonyRealmProxyInterface) obj).realmGet$optOutReasons().clear();
        JSONArray array = json.getJSONArray("optOutReasons");
        for (int i = 0; i < array.length(); i++) {
          RealmString item = RealmStringRealmProxy.createOrUpdateUsingJsonObject(realm, array.getJSONObject(i), update);
          ((CeremonyRealmProxyInterface) obj).realmGet$optOutReasons().add(item);
        }
      }
    }
    if (json.has("disableDownloadForUncompletedPackage")) {
      if (json.isNull("disableDownloadForUncompletedPackage")) {
        throw new IllegalArgumentException("Trying to set non-nullable field 'disableDownloadForUncompletedPackage' to null.");
      } else {
        ((CeremonyRealmProxyInterface) obj).realmSet$disableDownloadForUncompletedPackage((boolean) json.getBoolean("disableDownloadForUncompletedPackage"));
      }
    }
    if (json.has("disableFirstInPersonAffidavit")) {
      if (json.isNull("disableFirstInPersonAffidavit")) {
        throw new IllegalArgumentException("Trying to set non-nullable field 'disableFirstInPersonAffidavit' to null.");
      } else {
        ((CeremonyRealmProxyInterface) obj).realmSet$disableFirstInPersonAffidavit((boolean) json.getBoolean("disableFirstInPersonAffidavit"));
      }
    }
    if (json.has("disableInPersonAffidavit")) {
      if (json.isNull("disableInPersonAffidavit")) {
        throw new IllegalArgumentException("Trying to set non-nullable field 'disableInPersonAffidavit' to null.");
      } else {
        ((CeremonyRealmProxyInterface) obj).realmSet$disableInPersonAffidavit((boolean) json.getBoolean("disableInPersonAffidavit"));
      }
    }
    if (json.has("disableSecondInPersonAffidavit")) {
      if (json.isNull("disableSecondInPersonAffidavit")) {
        throw new IllegalArgumentException("Trying to set non-nullable field 'disableSecondInPersonAffidavit' to null.");
      } else {
        ((CeremonyRealmProxyInterface) obj).realmSet$disableSecondInPersonAffidavit((boolean) json.getBoolean("disableSecondInPersonAffidavit"));
      }
    }
    if (json.has("hideCaptureText")) {
      if (json.isNull("hideCaptureText")) {
        throw new IllegalArgumentException("Trying to set non-nullable field 'hideCaptureText' to null.");
      } else {
        ((CeremonyRealmProxyInterface) obj).realmSet$hideCaptureText((boolean) json.getBoolean("hideCaptureText"));
      }
    }
    if (json.has("hideLanguageDropdown")) {
      if (json.isNull("hideLanguageDropdown")) {
        throw new IllegalArgumentException("Trying to set non-nullable field 'hideLanguageDropdown' to null.");
      } else {
        ((CeremonyRealmProxyInterface) obj).realmSet$hideLanguageDropdown((boolean) json.getBoolean("hideLanguageDropdown"));
      }
    }
    if (json.has("hidePackageOwnerInPerson")) {
      if (json.isNull("hidePackageOwnerInPerson")) {
        throw new IllegalArgumentException("Trying to set non-nullable field 'hidePackageOwnerInPerson' to null.");
      } else {
        ((CeremonyRealmProxyInterface) obj).realmSet$hidePackageOwnerInPerson((boolean) json.getBoolean("hidePackageOwnerInPerson"));
      }
    }
    if (json.has("hideWatermark")) {
      if (json.isNull("hideWatermark")) {
        throw new IllegalArgumentException("Trying to set non-nullable field 'hideWatermark' to null.");
      } else {
        ((CeremonyRealmProxyInterface) obj).realmSet$hideWatermark((boolean) json.getBoolean("hideWatermark"));
      }
    }
    if (json.has("maxAuthFailsAllowed")) {
      if (json.isNull("maxAuthFailsAllowed")) {
        throw new IllegalArgumentException("Trying to set non-nullable field 'maxAuthFailsAllowed' to null.");
      } else {
        ((CeremonyRealmProxyInterface) obj).realmSet$maxAuthFailsAllowed((int) json.getInt("maxAuthFailsAllowed"));
      }
    }
    if (json.has("inPerson")) {
      if (json.isNull("inPerson")) {
        throw new IllegalArgumentException("Trying to set non-nullable field 'inPerson' to null.");
      } else {
        ((CeremonyRealmProxyInterface) obj).realmSet$inPerson((boolean) json.getBoolean("inPerson"));
      }
    }
    if (json.has("enforceCaptureSignature")) {
      if (json.isNull("enforceCaptureSignature")) {
        throw new IllegalArgumentException("Trying to set non-nullable field 'enforceCaptureSignature' to null.");
      } else {
        ((CeremonyRealmProxyInterface) obj).realmSet$enforceCaptureSignature((boolean) json.getBoolean("enforceCaptureSignature"));
      }
    }
    // Returns the managed object itself, not a detached copy.
    return obj;
  }

  /**
   * Returns a managed Ceremony for object. An object already managed by a Realm with the same path
   * is returned as is, one already copied in this operation comes from cache, and anything else is
   * copied through copy.
   */
  public static Ceremony copyOrUpdate(Realm realm, Ceremony object, boolean update, Map<RealmModel, RealmObjectProxy> cache)
  {
    // Objects managed on another thread are refused before anything else, by comparing the
    // threadId of the two Realms.
    if (object instanceof RealmObjectProxy && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm() != null && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm().threadId != realm.threadId) {
      throw new IllegalArgumentException("Objects which belong to Realm instances in other threads cannot be copied into this Realm instance.");
    }
    // Same file path means the object already lives in this Realm, so no copy is made.
    if (object instanceof RealmObjectProxy && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm() != null && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
      return object;
    }
    final BaseRealm.RealmObjectContext objectContext = BaseRealm.objectContext.get();
    // The cache maps each source object to its managed copy for the current operation, so one
    // object reached twice gives one row.
    RealmModel cachedRealmObject = cache.get(object);
    if (cachedRealmObject != null) {
      return (Ceremony) cachedRealmObject;
    }
    // Only objects that are unmanaged, or managed by another file, get this far, and each is
    // copied into a new row.
    return copy(realm, object, update, cache);
  }

  /**
   * Creates a new managed row and copies every field of newObject into it. RealmString items in
   * both lists are taken from cache when possible and otherwise copied through
   * RealmStringRealmProxy.copyOrUpdate.
   */
  public static Ceremony copy(Realm realm, Ceremony newObject, boolean update, Map<RealmModel, RealmObjectProxy> cache)
  {
    // Checked again here because copy can also be called directly, without going through
    // copyOrUpdate.
    RealmObjectProxy cachedRealmObject = cache.get(newObject);
    if (cachedRealmObject != null) {
      return (Ceremony) cachedRealmObject;
    }
    // acceptDefaultValue is false and no fields are excluded, so construction-time setters write
    // nothing and all values come from the copies below.
    Ceremony realmObject = realm.createObjectInternal(Ceremony.class, false, Collections.<String>emptyList());
    // The new object goes into the cache before its lists are filled. A linked item that leads
    // back to newObject then resolves to this row instead of starting a new copy.
    cache.put(newObject, (RealmObjectProxy) realmObject);
    ((CeremonyRealmProxyInterface) realmObject).realmSet$declineButton(((CeremonyRealmProxyInterface) newObject).realmGet$declineButton());
    ((CeremonyRealmProxyInterface) realmObject).realmSet$disableDeclineOther(((CeremonyRealmProxyInterface) newObject).realmGet$disableDeclineOther());
    // A null source list is skipped, so the new row's list stays empty.
    RealmList<RealmString> declineReasonsList = ((CeremonyRealmProxyInterface) newObject).realmGet$declineReasons();
    if (declineReasonsList != null) {
      RealmList<RealmString> declineReasonsRealmList = ((CeremonyRealmProxyInterface) realmObject).realmGet$declineReasons();
      for (int i = 0; i < declineReasonsList.size(); i++) {
        RealmString item = declineReasonsList.get(i);
        // Items already copied in this operation are linked again instead of being duplicated. If
        // the same RealmString appears twice in the list, it is copied once and linked twice.
        RealmString cacheItem = (RealmString) cache.get(item);
        if (cacheItem != null) {
          declineReasonsRealmList.add(cacheItem);
        } else {
          // The copied item is managed in realm, so adding it to the managed list stores a link to
          // its row.
          declineReasonsRealmList.add(RealmStringRealmProxy.copyOrUpdate(realm, declineReasonsList.get(i), update, cache));
        }
      }
    }
    ((CeremonyRealmProxyInterface) realmObject).realmSet$optOutButton(((CeremonyRealmProxyInterface) newObject).realmGet$optOutButton());
    ((CeremonyRealmProxyInterface) realmObject).realmSet$disableOptOutOther(((CeremonyRealmProxyInterface) newObject).realmGet$disableOptOutOther());
    RealmList<RealmString> optOutReasonsList = ((CeremonyRealmProxyInterface) newObject).realmGet$optOutReasons();
    if (optOutReasonsList != null) {
      RealmList<RealmString> optOutReasonsRealmList = ((CeremonyRealmProxyInterface) realmObject).realmGet$optOutReasons();
      for (int i = 0; i < optOutReasonsList.size(); i++) {
        RealmString item = optOutReasonsList.get(i);
        RealmString cacheItem = (RealmString) cache.get(item);
        if (cacheItem != null) {
          optOutReasonsRealmList.add(cacheItem);
        } else {
          optOutReasonsRealmList.add(RealmStringRealmProxy.copyOrUpdate(realm, optOutReasonsList.get(i), update, cache));
        }
      }
    }
    ((CeremonyRealmProxyInterface) realmObject).realmSet$disableDownloadForUncompletedPackage(((CeremonyRealmProxyInterface) newObject).realmGet$disableDownloadForUncompletedPackage());
    ((CeremonyRealmProxyInterface) realmObject).realmSet$disableFirstInPersonAffidavit(((CeremonyRealmProxyInterface) newObject).realmGet$disableFirstInPersonAffidavit());
    ((CeremonyRealmProxyInterface) realmObject).realmSet$disableInPersonAffidavit(((CeremonyRealmProxyInterface) newObject).realmGet$disableInPersonAffidavit());
    ((CeremonyRealmProxyInterface) realmObject).realmSet$disableSecondInPersonAffidavit(((CeremonyRealmProxyInterface) newObject).realmGet$disableSecondInPersonAffidavit());
    ((CeremonyRealmProxyInterface) realmObject).realmSet$hideCaptureText(((CeremonyRealmProxyInterface) newObject).realmGet$hideCaptureText());
    ((CeremonyRealmProxyInterface) realmObject).realmSet$hideLanguageDropdown(((CeremonyRealmProxyInterface) newObject).realmGet$hideLanguageDropdown());
    ((CeremonyRealmProxyInterface) realmObject).realmSet$hidePackageOwnerInPerson(((CeremonyRealmProxyInterface) newObject).realmGet$hidePackageOwnerInPerson());
    ((CeremonyRealmProxyInterface) realmObject).realmSet$hideWatermark(((CeremonyRealmProxyInterface) newObject).realmGet$hideWatermark());
    ((CeremonyRealmProxyInterface) realmObject).realmSet$maxAuthFailsAllowed(((CeremonyRealmProxyInterface) newObject).realmGet$maxAuthFailsAllowed());
    ((CeremonyRealmProxyInterface) realmObject).realmSet$inPerson(((CeremonyRealmProxyInterface) newObject).realmGet$inPerson());
    ((CeremonyRealmProxyInterface) realmObject).realmSet$enforceCaptureSignature(((CeremonyRealmProxyInterface) newObject).realmGet$enforceCaptureSignature());
    // Returns the managed proxy, whose values now match newObject.
    return realmObject;
  }

  /**
   * Writes object as a new row through native table calls and returns its row index. If the object
   * is already managed by a Realm with the same path, the existing index is returned and nothing
   * is written.
   */
  public static long insert(Realm realm, Ceremony object, Map<RealmModel, Long> cache)
  {
    if (object instanceof RealmObjectProxy && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm() != null && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
      // The row index of a managed object is returned, so callers can link to it just as they
      // would to a newly inserted row.
      return ((RealmObjectProxy)object).realmGet$proxyState().getRow$realm().getIndex();
    }
    // The table pointer and column info are fetched once and then used for every native write
    // below.
    Table table = realm.getTable(Ceremony.class);
    long tableNativePtr = table.getNativeTablePointer();
    CeremonyColumnInfo columnInfo = (CeremonyColumnInfo) realm.schema.getColumnInfo(Ceremony.class);
    // Adds one empty row. The cells are then filled one by one through the row index.
    long rowIndex = Table.nativeAddEmptyRow(tableNativePtr, 1);
    // The index is cached before the lists are walked, so linked items can resolve back to this
    // row.
    cache.put(object, rowIndex);
    Table.nativeSetBoolean(tableNativePtr, columnInfo.declineButtonIndex, rowIndex, ((CeremonyRealmProxyInterface)object).realmGet$declineButton(), false);
    Table.nativeSetBoolean(tableNativePtr, columnInfo.disableDeclineOtherIndex, rowIndex, ((CeremonyRealmProxyInterface)object).realmGet$disableDeclineOther(), false);
    RealmList<RealmString> declineReasonsList = ((CeremonyRealmProxyInterface) object).realmGet$declineReasons();
    // Items of a null list are not inserted, and the row's link list is left as created.
    if (declineReasonsList != null) {
      long declineReasonsNativeLinkViewPtr = Table.nativeGetLinkView(tableNativePtr, columnInfo.declineReasonsIndex, rowIndex);
      for (RealmString declineReasonsItem : declineReasonsList) {
        // Items already inserted in this operation reuse their cached row index. If that is
        // missing, the item is inserted first and its new index linked.
        Long cacheItemIndexdeclineReasons = cache.get(declineReasonsItem);
        if (cacheItemIndexdeclineReasons == null) {
          cacheItemIndexdeclineReasons = RealmStringRealmProxy.insert(realm, declineReasonsItem, cache);
        }
        // nativeAdd appends the row index of the RealmString to this row's link list.
        LinkView.nativeAdd(declineReasonsNativeLinkViewPtr, cacheItemIndexdeclineReasons);
      }
    }
    Table.nativeSetBoolean(tableNativePtr, columnInfo.optOutButtonIndex, rowIndex, ((CeremonyRealmProxyInterface)object).realmGet$optOutButton(), false);
    Table.nativeSetBoolean(tableNativePtr, columnInfo.disableOptOutOtherIndex, rowIndex, ((CeremonyRealmProxyInterface)object).realmGet$disableOptOutOther(), false);
    RealmList<RealmString> optOutReasonsList = ((CeremonyRealmProxyInterface) object).realmGet$optOutReasons();
    if (optOutReasonsList != null) {
      long optOutReasonsNativeLinkViewPtr = Table.nativeGetLinkView(tableNativePtr, columnInfo.optOutReasonsIndex, rowIndex);
      for (RealmString optOutReasonsItem : optOutReasonsList) {
        Long cacheItemIndexoptOutReasons = cache.get(optOutReasonsItem);
        if (cacheItemIndexoptOutReasons == null) {
          cacheItemIndexoptOutReasons = RealmStringRealmProxy.insert(realm, optOutReasonsItem, cache);
        }
        LinkView.nativeAdd(optOutReasonsNativeLinkViewPtr, cacheItemIndexoptOutReasons);
      }
    }
    Table.nativeSetBoolean(tableNativePtr, columnInfo.disableDownloadForUncompletedPackageIndex, rowIndex, ((CeremonyRealmProxyInterface)object).realmGet$disableDownloadForUncompletedPackage(), false);
    Table.nativeSetBoolean(tableNativePtr, columnInfo.disableFirstInPersonAffidavitIndex, rowIndex, ((CeremonyRealmProxyInterface)object).realmGet$disableFirstInPersonAffidavit(), false);
    Table.nativeSetBoolean(tableNativePtr, columnInfo.disableInPersonAffidavitIndex, rowIndex, ((CeremonyRealmProxyInterface)object).realmGet$disableInPersonAffidavit(), false);
    Table.nativeSetBoolean(tableNativePtr, columnInfo.disableSecondInPersonAffidavitIndex, rowIndex, ((CeremonyRealmProxyInterface)object).realmGet$disableSecondInPersonAffidavit(), false);
    Table.nativeSetBoolean(tableNativePtr, columnInfo.hideCaptureTextIndex, rowIndex, ((CeremonyRealmProxyInterface)object).realmGet$hideCaptureText(), false);
    Table.nativeSetBoolean(tableNativePtr, columnInfo.hideLanguageDropdownIndex, rowIndex, ((CeremonyRealmProxyInterface)object).realmGet$hideLanguageDropdown(), false);
    Table.nativeSetBoolean(tableNativePtr, columnInfo.hidePackageOwnerInPersonIndex, rowIndex, ((CeremonyRealmProxyInterface)object).realmGet$hidePackageOwnerInPerson(), false);
    Table.nativeSetBoolean(tableNativePtr, columnInfo.hideWatermarkIndex, rowIndex, ((CeremonyRealmProxyInterface)object).realmGet$hideWatermark(), false);
    // The int is widened to long for the native INTEGER column.
    Table.nativeSetLong(tableNativePtr, columnInfo.maxAuthFailsAllowedIndex, rowIndex, ((CeremonyRealmProxyInterface)object).realmGet$maxAuthFailsAllowed(), false);
    Table.nativeSetBoolean(tableNativePtr, columnInfo.inPersonIndex, rowIndex, ((CeremonyRealmProxyInterface)object).realmGet$inPerson(), false);
    Table.nativeSetBoolean(tableNativePtr, columnInfo.enforceCaptureSignatureIndex, rowIndex, ((CeremonyRealmProxyInterface)object).realmGet$enforceCaptureSignature(), false);
    // Callers that link to this Ceremony use the returned index.
    return rowIndex;
  }

  /**
   * Inserts every object from the iterator that is not yet a key in cache, sharing one table
   * pointer and one column info for all of them. It returns nothing, and callers read the new
   * indices from cache.
   */
  public static void insert(Realm realm, Iterator<? extends RealmModel> objects, Map<RealmModel, Long> cache)
  {
    Table table = realm.getTable(Ceremony.class);
    long tableNativePtr = table.getNativeTablePointer();
    CeremonyColumnInfo columnInfo = (CeremonyColumnInfo) realm.schema.getColumnInfo(Ceremony.class);
    Ceremony object = null;
    while (objects.hasNext()) {
      object = (Ceremony) objects.next();
      // Objects already in the cache were inserted or resolved earlier in this operation and are
      // skipped. A Ceremony repeated in the iterator gives one row.
      if(!cache.containsKey(object)) {
        // A managed object from the same file only has its existing index recorded, with no new
        // row.
        if (object instanceof RealmObjectProxy && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm() != null && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
          cache.put(object, ((RealmObjectProxy)object).realmGet$proxyState().getRow$realm().getIndex());
          continue;
        }
        // Each new object gets its own row, which is then filled in the same column order as the
        // single-object insert.
        long rowIndex = Table.nativeAddEmptyRow(tableNativePtr, 1);
        cache.put(object, rowIndex);
        Table.nativeSetBoolean(tableNativePtr, columnInfo.declineButtonIndex, rowIndex, ((CeremonyRealmProxyInterface)object).realmGet$declineButton(), false);
        Table.nativeSetBoolean(tableNativePtr, columnInfo.disableDeclineOtherIndex, rowIndex, ((CeremonyRealmProxyInterface)object).realmGet$disableDeclineOther(), false);
        RealmList<RealmString> declineReasonsList = ((CeremonyRealmProxyInterface) object).realmGet$declineReasons();
        if (declineReasonsList != null) {
          long declineReasonsNativeLinkViewPtr = Table.nativeGetLinkView(tableNativePtr, columnInfo.declineReasonsIndex, rowIndex);
          for (RealmString declineReasonsItem : declineReasonsList) {
            Long cacheItemIndexdeclineReasons = cache.get(declineReasonsItem);
            if (cacheItemIndexdeclineReasons == null) {
              cacheItemIndexdeclineReasons = RealmStringRealmProxy.insert(realm, declineReasonsItem, cache);
            }
            LinkView.nativeAdd(declineReasonsNativeLinkViewPtr, cacheItemIndexdeclineReasons);
          }
        }
        Table.nativeSetBoolean(tableNativePtr, columnInfo.optOutButtonIndex, rowIndex, ((CeremonyRealmProxyInterface)object).realmGet$optOutButton(), false);
        Table.nativeSetBoolean(tableNativePtr, columnInfo.disableOptOutOtherIndex, rowIndex, ((CeremonyRealmProxyInterface)object).realmGet$disableOptOutOther(), false);
        RealmList<RealmString> optOutReasonsList = ((CeremonyRealmProxyInterface) object).realmGet$optOutReasons();
        if (optOutReasonsList != null) {
          long optOutReasonsNativeLinkViewPtr = Table.nativeGetLinkView(tableNativePtr, columnInfo.optOutReasonsIndex, rowIndex);
          for (RealmString optOutReasonsItem : optOutReasonsList) {
            Long cacheItemIndexoptOutReasons = cache.get(optOutReasonsItem);
            if (cacheItemIndexoptOutReasons == null) {
              cacheItemIndexoptOutReasons = RealmStringRealmProxy.insert(realm, optOutReasonsItem, cache);
            }
            LinkView.nativeAdd(optOutReasonsNativeLinkViewPtr, cacheItemIndexoptOutReasons);
          }
        }
        Table.nativeSetBoolean(tableNativePtr, columnInfo.disableDownloadForUncompletedPackageIndex, rowIndex, ((CeremonyRealmProxyInterface)object).realmGet$disableDownloadForUncompletedPackage(), false);
        Table.nativeSetBoolean(tableNativePtr, columnInfo.disableFirstInPersonAffidavitIndex, rowIndex, ((CeremonyRealmProxyInterface)object).realmGet$disableFirstInPersonAffidavit(), false);
        Table.nativeSetBoolean(tableNativePtr, columnInfo.disableInPersonAffidavitIndex, rowIndex, ((CeremonyRealmProxyInterface)object).realmGet$disableInPersonAffidavit(), false);
        Table.nativeSetBoolean(tableNativePtr, columnInfo.disableSecondInPersonAffidavitIndex, rowIndex, ((CeremonyRealmProxyInterface)object).realmGet$disableSecondInPersonAffidavit(), false);
        Table.nativeSetBoolean(tableNativePtr, columnInfo.hideCaptureTextIndex, rowIndex, ((CeremonyRealmProxyInterface)object).realmGet$hideCaptureText(), false);
        Table.nativeSetBoolean(tableNativePtr, columnInfo.hideLanguageDropdownIndex, rowIndex, ((CeremonyRealmProxyInterface)object).realmGet$hideLanguageDropdown(), false);
        Table.nativeSetBoolean(tableNativePtr, columnInfo.hidePackageOwnerInPersonIndex, rowIndex, ((CeremonyRealmProxyInterface)object).realmGet$hidePackageOwnerInPerson(), false);
        Table.nativeSetBoolean(tableNativePtr, columnInfo.hideWatermarkIndex, rowIndex, ((CeremonyRealmProxyInterface)object).realmGet$hideWatermark(), false);
        Table.nativeSetLong(tableNativePtr, columnInfo.maxAuthFailsAllowedIndex, rowIndex, ((CeremonyRealmProxyInterface)object).realmGet$maxAuthFailsAllowed(), false);
        Table.nativeSetBoolean(tableNativePtr, columnInfo.inPersonIndex, rowIndex, ((CeremonyRealmProxyInterface)object).realmGet$inPerson(), false);
        Table.nativeSetBoolean(tableNativePtr, columnInfo.enforceCaptureSignatureIndex, rowIndex, ((CeremonyRealmProxyInterface)object).realmGet$enforceCaptureSignature(), false);
      }
    }
  }

  /**
   * Writes object as a newly added row, links its lists through
   * RealmStringRealmProxy.insertOrUpdate, and returns the index. An object managed by a Realm with
   * the same path returns its existing index unchanged.
   */
  public static long insertOrUpdate(Realm realm, Ceremony object, Map<RealmModel, Long> cache)
  {
    if (object instanceof RealmObjectProxy && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm() != null && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
      return ((RealmObjectProxy)object).realmGet$proxyState().getRow$realm().getIndex();
    }
    Table table = realm.getTable(Ceremony.class);
    long tableNativePtr = table.getNativeTablePointer();
    CeremonyColumnInfo columnInfo = (CeremonyColumnInfo) realm.schema.getColumnInfo(Ceremony.class);
    // Ceremony has no primary key to match on, so this path adds a new row just as insert does.
    long rowIndex = Table.nativeAddEmptyRow(tableNativePtr, 1);
    cache.put(object, rowIndex);
    Table.nativeSetBoolean(tableNativePtr, columnInfo.declineButtonIndex, rowIndex, ((CeremonyRealmProxyInterface)object).realmGet$declineButton(), false);
    Table.nativeSetBoolean(tableNativePtr, columnInfo.disableDeclineOtherIndex, rowIndex, ((CeremonyRealmProxyInterface)object).realmGet$disableDeclineOther(), false);
    // The link list is fetched before the null check, so that it can be cleared whether or not the
    // source list is null.
    long declineReasonsNativeLinkViewPtr = Table.nativeGetLinkView(tableNativePtr, columnInfo.declineReasonsIndex, rowIndex);
    // Clearing first means the list ends up holding exactly the items of the source list, in the
    // same order.
    LinkView.nativeClear(declineReasonsNativeLinkViewPtr);
    RealmList<RealmString> declineReasonsList = ((CeremonyRealmProxyInterface) object).realmGet$declineReasons();
    if (declineReasonsList != null) {
      for (RealmString declineReasonsItem : declineReasonsList) {
        Long cacheItemIndexdeclineReasons = cache.get(declineReasonsItem);
        if (cacheItemIndexdeclineReasons == null) {
          // Uncached items go through RealmStringRealmProxy.insertOrUpdate, not insert, so each
          // item gets the same update treatment as its parent.
          cacheItemIndexdeclineReasons = RealmStringRealmProxy.insertOrUpdate(realm, declineReasonsItem, cache);
        }
        LinkView.nativeAdd(declineReasonsNativeLinkViewPtr, cacheItemIndexdeclineReasons);
      }
    }
    Table.nativeSetBoolean(tableNativePtr, columnInfo.optOutButtonIndex, rowIndex, ((CeremonyRealmProxyInterface)object).realmGet$optOutButton(), false);
    Table.nativeSetBoolean(tableNativePtr, columnInfo.disableOptOutOtherIndex, rowIndex, ((CeremonyRealmProxyInterface)object).realmGet$disableOptOutOther(), false);
    long optOutReasonsNativeLinkViewPtr = Table.nativeGetLinkView(tableNativePtr, columnInfo.optOutReasonsIndex, rowIndex);
    LinkView.nativeClear(optOutReasonsNativeLinkViewPtr);
    RealmList<RealmString> optOutReasonsList = ((CeremonyRealmProxyInterface) object).realmGet$optOutReasons();
    if (optOutReasonsList != null) {
      for (RealmString optOutReasonsItem : optOutReasonsList) {
        Long cacheItemIndexoptOutReasons = cache.get(optOutReasonsItem);
        if (cacheItemIndexoptOutReasons == null) {
          cacheItemIndexoptOutReasons = RealmStringRealmProxy.insertOrUpdate(realm, optOutReasonsItem, cache);
        }
        LinkView.nativeAdd(optOutReasonsNativeLinkViewPtr, cacheItemIndexoptOutReasons);
      }
    }
    Table.nativeSetBoolean(tableNativePtr, columnInfo.disableDownloadForUncompletedPackageIndex, rowIndex, ((CeremonyRealmProxyInterface)object).realmGet$disableDownloadForUncompletedPackage(), false);
    Table.nativeSetBoolean(tableNativePtr, columnInfo.disableFirstInPersonAffidavitIndex, rowIndex, ((CeremonyRealmProxyInterface)object).realmGet$disableFirstInPersonAffidavit(), false);
    Table.nativeSetBoolean(tableNativePtr, columnInfo.disableInPersonAffidavitIndex, rowIndex, ((CeremonyRealmProxyInterface)object).realmGet$disableInPersonAffidavit(), false);
    Table.nativeSetBoolean(tableNativePtr, columnInfo.disableSecondInPersonAffidavitIndex, rowIndex, ((CeremonyRealmProxyInterface)object).realmGet$disableSecondInPersonAffidavit(), false);
    Table.nativeSetBoolean(tableNativePtr, columnInfo.hideCaptureTextIndex, rowIndex, ((CeremonyRealmProxyInterface)object).realmGet$hideCaptureText(), false);
    Table.nativeSetBoolean(tableNativePtr, columnInfo.hideLanguageDropdownIndex, rowIndex, ((CeremonyRealmProxyInterface)object).realmGet$hideLanguageDropdown(), false);
    Table.nativeSetBoolean(tableNativePtr, columnInfo.hidePackageOwnerInPersonIndex, rowIndex, ((CeremonyRealmProxyInterface)object).realmGet$hidePackageOwnerInPerson(), false);
    Table.nativeSetBoolean(tableNativePtr, columnInfo.hideWatermarkIndex, rowIndex, ((CeremonyRealmProxyInterface)object).realmGet$hideWatermark(), false);
    Table.nativeSetLong(tableNativePtr, columnInfo.maxAuthFailsAllowedIndex, rowIndex, ((CeremonyRealmProxyInterface)object).realmGet$maxAuthFailsAllowed(), false);
    Table.nativeSetBoolean(tableNativePtr, columnInfo.inPersonIndex, rowIndex, ((CeremonyRealmProxyInterface)object).realmGet$inPerson(), false);
    Table.nativeSetBoolean(tableNativePtr, columnInfo.enforceCaptureSignatureIndex, rowIndex, ((CeremonyRealmProxyInterface)object).realmGet$enforceCaptureSignature(), false);
    return rowIndex;
  }

  /**
   * Batch form of insertOrUpdate. It skips objects already in cache and records the row index for
   * every other object, so callers read the results from cache.
   */
  public static void insertOrUpdate(Realm realm, Iterator<? extends RealmModel> objects, Map<RealmModel, Long> cache)
  {
    Table table = realm.getTable(Ceremony.class);
    long tableNativePtr = table.getNativeTablePointer();
    CeremonyColumnInfo columnInfo = (CeremonyColumnInfo) realm.schema.getColumnInfo(Ceremony.class);
    Ceremony object = null;
    while (objects.hasNext()) {
      object = (Ceremony) objects.next();
      // An object repeated in the iterator is handled once, because its first pass puts it into
      // cache.
      if(!cache.containsKey(object)) {
        if (object instanceof RealmObjectProxy && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm() != null && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
          cache.put(object, ((RealmObjectProxy)object).realmGet$proxyState().getRow$realm().getIndex());
          continue;
        }
        long rowIndex = Table.nativeAddEmptyRow(tableNativePtr, 1);
        cache.put(object, rowIndex);
        Table.nativeSetBoolean(tableNativePtr, columnInfo.declineButtonIndex, rowIndex, ((CeremonyRealmProxyInterface)object).realmGet$declineButton(), false);
        Table.nativeSetBoolean(tableNativePtr, columnInfo.disableDeclineOtherIndex, rowIndex, ((CeremonyRealmProxyInterface)object).realmGet$disableDeclineOther(), false);
        long declineReasonsNativeLinkViewPtr = Table.nativeGetLinkView(tableNativePtr, columnInfo.declineReasonsIndex, rowIndex);
        // Each new row's link lists are cleared before items are appended, just as in the
        // single-object form.
        LinkView.nativeClear(declineReasonsNativeLinkViewPtr);
        RealmList<RealmString> declineReasonsList = ((CeremonyRealmProxyInterface) object).realmGet$declineReasons();
        if (declineReasonsList != null) {
          for (RealmString declineReasonsItem : declineReasonsList) {
            Long cacheItemIndexdeclineReasons = cache.get(declineReasonsItem);
            if (cacheItemIndexdeclineReasons == null) {
              cacheItemIndexdeclineReasons = RealmStringRealmProxy.insertOrUpdate(realm, declineReasonsItem, cache);
            }
            LinkView.nativeAdd(declineReasonsNativeLinkViewPtr, cacheItemIndexdeclineReasons);
          }
        }
        Table.nativeSetBoolean(tableNativePtr, columnInfo.optOutButtonIndex, rowIndex, ((CeremonyRealmProxyInterface)object).realmGet$optOutButton(), false);
        Table.nativeSetBoolean(tableNativePtr, columnInfo.disableOptOutOtherIndex, rowIndex, ((CeremonyRealmProxyInterface)object).realmGet$disableOptOutOther(), false);
        long optOutReasonsNativeLinkViewPtr = Table.nativeGetLinkView(tableNativePtr, columnInfo.optOutReasonsIndex, rowIndex);
        LinkView.nativeClear(optOutReasonsNativeLinkViewPtr);
        RealmList<RealmString> optOutReasonsList = ((CeremonyRealmProxyInterface) object).realmGet$optOutReasons();
        if (optOutReasonsList != null) {
          for (RealmString optOutReasonsItem : optOutReasonsList) {
            Long cacheItemIndexoptOutReasons = cache.get(optOutReasonsItem);
            if (cacheItemIndexoptOutReasons == null) {
              cacheItemIndexoptOutReasons = RealmStringRealmProxy.insertOrUpdate(realm, optOutReasonsItem, cache);
            }
            LinkView.nativeAdd(optOutReasonsNativeLinkViewPtr, cacheItemIndexoptOutReasons);
          }
        }
        Table.nativeSetBoolean(tableNativePtr, columnInfo.disableDownloadForUncompletedPackageIndex, rowIndex, ((CeremonyRealmProxyInterface)object).realmGet$disableDownloadForUncompletedPackage(), false);
        Table.nativeSetBoolean(tableNativePtr, columnInfo.disableFirstInPersonAffidavitIndex, rowIndex, ((CeremonyRealmProxyInterface)object).realmGet$disableFirstInPersonAffidavit(), false);
        Table.nativeSetBoolean(tableNativePtr, columnInfo.disableInPersonAffidavitIndex, rowIndex, ((CeremonyRealmProxyInterface)object).realmGet$disableInPersonAffidavit(), false);
        Table.nativeSetBoolean(tableNativePtr, columnInfo.disableSecondInPersonAffidavitIndex, rowIndex, ((CeremonyRealmProxyInterface)object).realmGet$disableSecondInPersonAffidavit(), false);
        Table.nativeSetBoolean(tableNativePtr, columnInfo.hideCaptureTextIndex, rowIndex, ((CeremonyRealmProxyInterface)object).realmGet$hideCaptureText(), false);
        Table.nativeSetBoolean(tableNativePtr, columnInfo.hideLanguageDropdownIndex, rowIndex, ((CeremonyRealmProxyInterface)object).realmGet$hideLanguageDropdown(), false);
        Table.nativeSetBoolean(tableNativePtr, columnInfo.hidePackageOwnerInPersonIndex, rowIndex, ((CeremonyRealmProxyInterface)object).realmGet$hidePackageOwnerInPerson(), false);
        Table.nativeSetBoolean(tableNativePtr, columnInfo.hideWatermarkIndex, rowIndex, ((CeremonyRealmProxyInterface)object).realmGet$hideWatermark(), false);
        Table.nativeSetLong(tableNativePtr, columnInfo.maxAuthFailsAllowedIndex, rowIndex, ((CeremonyRealmProxyInterface)object).realmGet$maxAuthFailsAllowed(), false);
        Table.nativeSetBoolean(tableNativePtr, columnInfo.inPersonIndex, rowIndex, ((CeremonyRealmProxyInterface)object).realmGet$inPerson(), false);
        Table.nativeSetBoolean(tableNativePtr, columnInfo.enforceCaptureSignatureIndex, rowIndex, ((CeremonyRealmProxyInterface)object).realmGet$enforceCaptureSignature(), false);
      }
    }
  }

  /**
   * Builds an unmanaged copy of realmObject, copying linked RealmString items down to maxDepth.
   * Null is returned for a null input or when currentDepth is already past maxDepth.
   */
  public static Ceremony createDetachedCopy(Ceremony realmObject, int currentDepth, int maxDepth, Map<RealmModel, RealmObjectProxy.CacheData<RealmModel>> cache)
  {
    // Depth is counted from the root at currentDepth. With maxDepth 0 the root itself is copied
    // but its lists become null.
    if (currentDepth > maxDepth || realmObject == null) {
      return null;
    }
    // The cache holds each source object's copy together with the smallest depth it was copied at,
    // so shared or cyclic references map to one copy.
    RealmObjectProxy.CacheData<RealmModel> cachedObject = cache.get(realmObject);
    Ceremony unmanagedObject;
    if (cachedObject != null) {
      // Reuse cached object or recreate it because it was encountered at a lower depth.
      if (currentDepth >= cachedObject.minDepth) {
        // An object already copied at the same or a smaller depth has been expanded at least as
        // far as this visit could go, so the existing copy is returned.
        return (Ceremony)cachedObject.object;
      } else {
        unmanagedObject = (Ceremony)cachedObject.object;
        // Reached at a smaller depth than before, the cached copy is reused but filled again, so
        // its lists now reach further down.
        cachedObject.minDepth = currentDepth;
      }
    } else {
      unmanagedObject = new Ceremony();
      // The copy is cached before its lists are walked, so a reference back to realmObject
      // resolves to this copy.
      cache.put(realmObject, new RealmObjectProxy.CacheData<RealmModel>(currentDepth, unmanagedObject));
    }
    ((CeremonyRealmProxyInterface) unmanagedObject).realmSet$declineButton(((CeremonyRealmProxyInterface) realmObject).realmGet$declineButton());
    ((CeremonyRealmProxyInterface) unmanagedObject).realmSet$disableDeclineOther(((CeremonyRealmProxyInterface) realmObject).realmGet$disableDeclineOther());

    // Deep copy of declineReasons
    if (currentDepth == maxDepth) {
      ((CeremonyRealmProxyInterface) unmanagedObject).realmSet$declineReasons(null);
    } else {
      // Reached only when currentDepth is below maxDepth. For example, at currentDepth 0 with
      // maxDepth 1, each RealmString is copied at depth 1, and its own links stop there.
      RealmList<RealmString> manageddeclineReasonsList = ((CeremonyRealmProxyInterface) realmObject).realmGet$declineReasons();
      RealmList<RealmString> unmanageddeclineReasonsList = new RealmList<RealmString>();
      ((CeremonyRealmProxyInterface) unmanagedObject).realmSet$declineReasons(unmanageddeclineReasonsList);
      // Each list element is copied one level deeper than its parent.
      int nextDepth = currentDepth + 1;
      int size = manageddeclineReasonsList.size();
      for (int i = 0; i < size; i++) {
        // The RealmString proxy applies the same depth limit and cache, so an item shared by both
        // lists is copied once.
        RealmString item = RealmStringRealmProxy.createDetachedCopy(manageddeclineReasonsList.get(i), nextDepth, maxDepth, cache);
        unmanageddeclineReasonsList.add(item);
      }
    }
    ((CeremonyRealmProxyInterface) unmanagedObject).realmSet$optOutButton(((CeremonyRealmProxyInterface) realmObject).realmGet$optOutButton());
    ((CeremonyRealmProxyInterface) unmanagedObject).realmSet$disableOptOutOther(((CeremonyRealmProxyInterface) realmObject).realmGet$disableOptOutOther());

    // Deep copy of optOutReasons
    if (currentDepth == maxDepth) {
      ((CeremonyRealmProxyInterface) unmanagedObject).realmSet$optOutReasons(null);
    } else {
      // Same depth rule as declineReasons: the list is copied element by element at currentDepth +
      // 1.
      RealmList<RealmString> managedoptOutReasonsList = ((CeremonyRealmProxyInterface) realmObject).realmGet$optOutReasons();
      RealmList<RealmString> unmanagedoptOutReasonsList = new RealmList<RealmString>();
      ((CeremonyRealmProxyInterface) unmanagedObject).realmSet$optOutReasons(unmanagedoptOutReasonsList);
      int nextDepth = currentDepth + 1;
      int size = managedoptOutReasonsList.size();
      for (int i = 0; i < size; i++) {
        RealmString item = RealmStringRealmProxy.createDetachedCopy(managedoptOutReasonsList.get(i), nextDepth, maxDepth, cache);
        unmanagedoptOutReasonsList.add(item);
      }
    }
    ((CeremonyRealmProxyInterface) unmanagedObject).realmSet$disableDownloadForUncompletedPackage(((CeremonyRealmProxyInterface) realmObject).realmGet$disableDownloadForUncompletedPackage());
    ((CeremonyRealmProxyInterface) unmanagedObject).realmSet$disableFirstInPersonAffidavit(((CeremonyRealmProxyInterface) realmObject).realmGet$disableFirstInPersonAffidavit());
    ((CeremonyRealmProxyInterface) unmanagedObject).realmSet$disableInPersonAffidavit(((CeremonyRealmProxyInterface) realmObject).realmGet$disableInPersonAffidavit());
    ((CeremonyRealmProxyInterface) unmanagedObject).realmSet$disableSecondInPersonAffidavit(((CeremonyRealmProxyInterface) realmObject).realmGet$disableSecondInPersonAffidavit());
    ((CeremonyRealmProxyInterface) unmanagedObject).realmSet$hideCaptureText(((CeremonyRealmProxyInterface) realmObject).realmGet$hideCaptureText());
    ((CeremonyRealmProxyInterface) unmanagedObject).realmSet$hideLanguageDropdown(((CeremonyRealmProxyInterface) realmObject).realmGet$hideLanguageDropdown());
    ((CeremonyRealmProxyInterface) unmanagedObject).realmSet$hidePackageOwnerInPerson(((CeremonyRealmProxyInterface) realmObject).realmGet$hidePackageOwnerInPerson());
    ((CeremonyRealmProxyInterface) unmanagedObject).realmSet$hideWatermark(((CeremonyRealmProxyInterface) realmObject).realmGet$hideWatermark());
    ((CeremonyRealmProxyInterface) unmanagedObject).realmSet$maxAuthFailsAllowed(((CeremonyRealmProxyInterface) realmObject).realmGet$maxAuthFailsAllowed());
    ((CeremonyRealmProxyInterface) unmanagedObject).realmSet$inPerson(((CeremonyRealmProxyInterface) realmObject).realmGet$inPerson());
    ((CeremonyRealmProxyInterface) unmanagedObject).realmSet$enforceCaptureSignature(((CeremonyRealmProxyInterface) realmObject).realmGet$enforceCaptureSignature());
    // The result is unmanaged, so later changes to it do not reach the Realm.
    return unmanagedObject;
  }

  /**
   * Lists each field as {name:value} inside "Ceremony = [...]". The two lists show only their
   * size, for example RealmList<RealmString>[3].
   */
  @Override
  public String toString()
  {
    // An invalid object gives a fixed string, so no accessor is called and validity checks cannot
    // throw from toString.
    if (!RealmObject.isValid(this)) {
      return "Invalid object";
    }
    StringBuilder stringBuilder = new StringBuilder("Ceremony = [");
    stringBuilder.append("{declineButton:");
    stringBuilder.append(realmGet$declineButton());
    stringBuilder.append("}");
    stringBuilder.append(",");
    stringBuilder.append("{disableDeclineOther:");
    stringBuilder.append(realmGet$disableDeclineOther());
    stringBuilder.append("}");
    stringBuilder.append(",");
    stringBuilder.append("{declineReasons:");
    // Only the size is printed, so building the string does not read any linked RealmString rows.
    stringBuilder.append("RealmList<RealmString>[").append(realmGet$declineReasons().size()).append("]");
    stringBuilder.append("}");
    stringBuilder.append(",");
    stringBuilder.append("{optOutButton:");
    stringBuilder.append(realmGet$optOutButton());
    stringBuilder.append("}");
    stringBuilder.append(",");
    stringBuilder.append("{disableOptOutOther:");
    stringBuilder.append(realmGet$disableOptOutOther());
    stringBuilder.append("}");
    stringBuilder.append(",");
    stringBuilder.append("{optOutReasons:");
    stringBuilder.append("RealmList<RealmString>[").append(realmGet$optOutReasons().size()).append("]");
    stringBuilder.append("}");
    stringBuilder.append(",");
    stringBuilder.append("{disableDownloadForUncompletedPackage:");
    stringBuilder.append(realmGet$disableDownloadForUncompletedPackage());
    stringBuilder.append("}");
    stringBuilder.append(",");
    stringBuilder.append("{disableFirstInPersonAffidavit:");
    stringBuilder.append(realmGet$disableFirstInPersonAffidavit());
    stringBuilder.append("}");
    stringBuilder.append(",");
    stringBuilder.append("{disableInPersonAffidavit:");
    stringBuilder.append(realmGet$disableInPersonAffidavit());
    stringBuilder.append("}");
    stringBuilder.append(",");
    stringBuilder.append("{disableSecondInPersonAffidavit:");
    stringBuilder.append(realmGet$disableSecondInPersonAffidavit());
    stringBuilder.append("}");
    stringBuilder.append(",");
    stringBuilder.append("{hideCaptureText:");
    stringBuilder.append(realmGet$hideCaptureText());
    stringBuilder.append("}");
    stringBuilder.append(",");
    stringBuilder.append("{hideLanguageDropdown:");
    stringBuilder.append(realmGet$hideLanguageDropdown());
    stringBuilder.append("}");
    stringBuilder.append(",");
    stringBuilder.append("{hidePackageOwnerInPerson:");
    stringBuilder.append(realmGet$hidePackageOwnerInPerson());
    stringBuilder.append("}");
    stringBuilder.append(",");
    stringBuilder.append("{hideWatermark:");
    stringBuilder.append(realmGet$hideWatermark());
    stringBuilder.append("}");
    stringBuilder.append(",");
    stringBuilder.append("{maxAuthFailsAllowed:");
    stringBuilder.append(realmGet$maxAuthFailsAllowed());
    stringBuilder.append("}");
    stringBuilder.append(",");
    stringBuilder.append("{inPerson:");
    stringBuilder.append(realmGet$inPerson());
    stringBuilder.append("}");
    stringBuilder.append(",");
    stringBuilder.append("{enforceCaptureSignature:");
    stringBuilder.append(realmGet$enforceCaptureSignature());
    stringBuilder.append("}");
    stringBuilder.append("]");
    return stringBuilder.toString();
  }

  /**
   * Hands out the internal state used by copyOrUpdate, insert and the list setters to find an
   * object's Realm and row.
   */
  @Override
  public ProxyState realmGet$proxyState()
  {
    return proxyState;
  }

  /**
   * Hashes the Realm path, the table name and the row index, so two proxies bound to the same row
   * hash alike, whatever their field values.
   */
  @Override
  public int hashCode()
  {
    String realmName = proxyState.getRealm$realm().getPath();
    String tableName = proxyState.getRow$realm().getTable().getName();
    long rowIndex = proxyState.getRow$realm().getIndex();

    // Standard 31-multiplier combination starting at 17. A null path or table name adds 0 at its
    // step.
    int result = 17;
    result = 31 * result + ((realmName != null) ? realmName.hashCode() : 0);
    result = 31 * result + ((tableName != null) ? tableName.hashCode() : 0);
    // Folds the 64-bit index into an int. For example, row 4294967297 gives 4294967297 ^ 1 =
    // 4294967296, which casts to 0, while row 5 gives 5.
    result = 31 * result + (int) (rowIndex ^ (rowIndex >>> 32));
    return result;
  }

  /**
   * Two proxies are equal when they are of the same class and point at the same row: same Realm
   * path, same table name and same row index. Field values are not compared.
   */
  @Override
  public boolean equals(Object o)
  {
    if (this == o) return true;
    // Only another CeremonyRealmProxy can be equal. A plain Ceremony holding the same values never
    // is.
    if (o == null || getClass() != o.getClass()) return false;

    CeremonyRealmProxy aCeremony = (CeremonyRealmProxy)o;

    String path = proxyState.getRealm$realm().getPath();
    String otherPath = aCeremony.proxyState.getRealm$realm().getPath();
    // Null paths count as equal only to each other. Otherwise the path strings must match exactly.
    if (path != null ? !path.equals(otherPath) : otherPath != null) return false;

    String tableName = proxyState.getRow$realm().getTable().getName();
    String otherTableName = aCeremony.proxyState.getRow$realm().getTable().getName();
    if (tableName != null ? !tableName.equals(otherTableName) : otherTableName != null) return false;

    // The row index is compared last, after path and table name agree, because an index on its own
    // identifies a row only within one table.
    if (proxyState.getRow$realm().getIndex() != aCeremony.proxyState.getRow$realm().getIndex()) return false;

    return true;
  }

}
