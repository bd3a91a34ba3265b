/*
 * Keeps a list of offers sorted by id in step with a remote list, using JSON commands sent through
 * a ServiceHandle, and tells the UI about changes through host messages. initialize must run
 * first, since it supplies the mapper, list, host and refresher the other methods use.
 * handleResponse merges each incoming message into the list and asks for the full list when a
 * sequence number is skipped; setFlags and applyFor send commands, and fillAdapter copies the list
 * into an adapter. List changes happen under a lock taken with a one-second timeout, and
 * soundFlags holds both the offers-active bit and the sound bit.
 */
package welvorix.sboxapp;

import app.device.ServiceHandle;
import app.device.SetupFile;

import android.content.SharedPreferences;
import android.util.Log;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.MissingNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

public class OfferManager
{
    private static final String TAG = "AngebotInfo";

    /**
     * Codes passed to host.postMessage; INFO_CLEAR is also sent after additions and removals, not
     * only after clearing.
     */
    public static final int INFO_CLEAR = 1;
    public static final int INFO_APPLICATION = 2;
    public static final int INFO_MESSAGE = 3;

    /**
     * Bits of soundFlags; only SOUND_ENABLED is written to preferences.
     */
    public static final int OFFER_ACTIVE = 1;
    public static final int SOUND_ENABLED = 2;

    /**
     * Guards items; taken through lockItems so a busy lock gives up after one second instead of
     * blocking.
     */
    private final ReentrantLock lock = new ReentrantLock(false);

    private boolean enabled = false;
    private boolean testMode = false;
    private int soundFlags;

    /**
     * Kept sorted by offer id so binarySearch can find items and insertion points.
     */
    private ArrayList items;
    private ObjectMapper mapper;
    /**
     * Last seq seen by handleResponse, used to detect a skipped message.
     */
    private int sequence = 0;
    private ServiceHandle host;
    private OfferRefresher scheduler;

    /**
     * Sets enabled from bit 0 of the setup byte at 4438 and testMode from the debug code; without
     * a host or settings both keep their previous values.
     */
    private void loadFlags()
    {
        if (host == null)
            return;

        SetupFile flash = host.getSettings();
        if (flash == null)
            return;

        enabled = 0 != (flash.byteAt(4438) & 0x01);

        testMode = VsBoxTools.containsDebugCode("offer-test");
    }

    /**
     * No notification is sent when the lock timed out or the list was already empty, because both
     * paths return first.
     */
    private void clearItems(boolean notify)
    {
        if (!lockItems(true))
            return;
        try {
            if (items.isEmpty())
                return;
            items.clear();
        } finally {
            lockItems(false);
        }
        if (notify)
            notifyListener(INFO_CLEAR, null);
    }

    /**
     * Per-offer fields arrive as arrays parallel to id; an absent, non-array or too-short array
     * yields MissingNode, whose number and text checks fail, so that item field is left unchanged.
     */
    private JsonNode getArrayElement(JsonNode root, String name, int idx)
    {
        JsonNode node = root.get(name);
        if (node == null || !node.isArray())
            return MissingNode.getInstance();
        return node.path(idx);
    }

    /**
     * Returns false on timeout or interrupt, and callers then skip their work; an unlock must
     * follow a successful enter, because ReentrantLock.unlock throws IllegalMonitorStateException
     * for a thread not holding it.
     */
    private boolean lockItems(boolean enter)
    {
        if (enter) {
            try {
                return lock.tryLock(1, TimeUnit.SECONDS);
            } catch (InterruptedException ignored) {
                return false;
            }
        } else {
            lock.unlock();
            return true;
        }
    }

    private void requestList()
    {
        ObjectNode node = mapper.createObjectNode();
        node.put("cmd", "angebotList");
        node.put("optitaxCmd", "offer-request");
        host.sendNode(node, true);
    }

    /**
     * Changes only the OFFER_ACTIVE bit, keeps the sound bit, and posts INFO_APPLICATION on every
     * call.
     */
    private void setOffersActive(boolean active)
    {
        soundFlags = active ? (soundFlags | OFFER_ACTIVE) :
                (soundFlags & ~OFFER_ACTIVE);
        notifyListener(INFO_APPLICATION, null);
    }

    /**
     * Replaces an item with the same id in place, or inserts at the point binarySearch encodes as
     * -(point)-1; e.g. ids [3,7] and new id 5 give -2, so it goes in at index 1.
     */
    public void upsertItem(OfferItem item, boolean notify)
    {
        if (!lockItems(true))
            return;
        try {
            int index = Collections.binarySearch(items, item);
            if (index > -1) {
                items.remove(index);
                items.add(index, item);
            } else
                items.add(-index - 1, item);
        } finally {
            lockItems(false);
        }
        if (notify)
            notifyListener(INFO_CLEAR, null);
    }

    /**
     * Sends the id as is to apply and negated to withdraw, e.g. 42 gives [42] or [-42]; nothing is
     * sent unless the id is already in the local list.
     */
    public void applyFor(long id, boolean enable)
    {
        Log.d(TAG, String.format("ApplyFor %d apply %b", id, enable));
        final OfferItem item = findItem(id);
        if (item == null) {
            Log.e(TAG, "applyFor failed: angebotItem null");
            return;
        }
        final ObjectNode node = mapper.createObjectNode();
        node.put("cmd", "angebotList");
        node.put("optitaxCmd", "offer-apply");
        final ArrayNode id_array = mapper.createArrayNode();
        node.set("id", id_array);
        id_array.add(enable ? id : -id);
        host.sendNode(node, true);
    }

    /**
     * Stops the refresher and empties the list without taking the lock and without notifying
     * listeners.
     */
    public void clear()
    {
        if (scheduler != null)
            scheduler.stop();
        if (items != null)
            items.clear();
    }

    /**
     * After a removal the refresher is handed the updated list while the lock is still held.
     */
    void removeItem(long id, boolean notify)
    {
        if (!lockItems(true))
            return;
        try {
            int index = Collections.binarySearch(items, new OfferItem().setOfferId(id));
            if (index < 0)
                return;
            items.remove(index);
            if (scheduler != null)
                scheduler.update(items);
        } finally {
            lockItems(false);
        }
        if (notify)
            notifyListener(INFO_CLEAR, null);
    }

    /**
     * Probes with an item that holds only the id, which works because ordering uses the id alone;
     * reads the list without taking the lock.
     */
    public OfferItem findItem(long offer_id)
    {
        int index = Collections.binarySearch(items, new OfferItem().setOfferId(offer_id));
        if (index >= 0)
            return (OfferItem)items.get(index);
        return null;
    }

    /**
     * Returns the internal list itself, which the other methods change under the lock.
     */
    public List getItems()
    {
        return items;
    }

    /**
     * Combines the in-memory bits with the stored sound bit, so a sound setting saved in
     * preferences applies even when soundFlags lacks that bit.
     */
    public int getSoundFlags()
    {
        final SharedPreferences sp = VsBoxTools.getSharedPreferences();
        if (sp == null)
            return soundFlags;
        return soundFlags | sp.getInt("angebot.sound", 0);
    }

    /**
     * Reloads flags on each call and returns null when disabled, before initialize, or when
     * serialization fails. With tarifOnly true and ids 7 and 9 it yields cmd, alias, enterInfo
     * true and aktList [7,9]; if the lock times out, aktList is sent empty.
     */
    public String buildEnterInfoJson(boolean tarifOnly, String alias)
    {
        loadFlags();
        if (mapper == null || !enabled)
            return null;
        try {
            ObjectNode node = mapper.createObjectNode();
            node.put("cmd", "angebotList");
            node.put("alias", alias);
            node.put("enterInfo", tarifOnly);
            if (tarifOnly) {
                ArrayNode node2 = node.putArray("aktList");
                if (items != null && lockItems(true)) {
                    try {
                        for (OfferItem item : (ArrayList<OfferItem>)items)
                            node2.add(item.getOfferId());
                    } finally {
                        lockItems(false);
                    }
                }
            }
            return mapper.writeValueAsString(node);
        } catch (JsonProcessingException e) {
            Log.e(TAG, "getEnterInfoJson", e);
        }
        return null;
    }

    public boolean hasMessage()
    {
        return testMode;
    }

    public boolean isOffersActive()
    {
        return (soundFlags & OFFER_ACTIVE) != 0;
    }

    public void initialize(ObjectMapper mapper, ScheduledExecutorService scheduler, ServiceHandle host)
    {
        this.mapper = mapper;
        this.items = new ArrayList();
        this.host = host;
        loadFlags();
        this.scheduler = new OfferRefresher();
        this.scheduler.setManager(this);
        this.scheduler.start(scheduler);
    }

    void notifyListener(int what, Object extra)
    {
        host.postMessage(what, extra);
    }

    /**
     * When the active bit is off, the list is cleared with notification and offer-disable is sent,
     * otherwise offer-request. Only SOUND_ENABLED is stored, and soundFlags takes the whole of
     * flags only when preferences are available.
     */
    public void setFlags(int flags)
    {
        final boolean offersActive = 0 != (flags & OFFER_ACTIVE);
        if (!offersActive)
            clearItems(true);

        final ObjectNode node = mapper.createObjectNode();
        node.put("cmd", "angebotList");
        if (offersActive)
            node.put("optitaxCmd", "offer-request");
        else
            node.put("optitaxCmd", "offer-disable");
        host.sendNode(node, true);

        final SharedPreferences sp = VsBoxTools.getSharedPreferences();
        if (sp == null)
            return;
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("angebot.sound", flags & SOUND_ENABLED);
        editor.apply();
        soundFlags = flags;
    }

    /**
     * Removes every OfferItem from the adapter, then inserts each item of the current list; a
     * negative getPosition is treated as an encoded insertion point, as with binarySearch. Returns
     * true when anything changed, and false if the lock timed out.
     */
    boolean fillAdapter(InfoListAdapter adapter)
    {
        boolean refresh = false;
        if (!lockItems(true))
            return false;
        try {
            // i advances only when nothing was removed, because a removal shifts the next entry
            // into position i.
            for (int i = 0; i < adapter.getCount();) {
                final Object item = adapter.getItem(i);
                // Exact class match, so other kinds of adapter entries are kept.
                if (item != null && OfferItem.class.equals(item.getClass())) {
                    adapter.remove(item);
                    refresh = true;
                } else
                    ++i;
            }
            for (OfferItem item : (ArrayList<OfferItem>)items) {
                int index = adapter.getPosition(item);
                if (index < 0) {
                    adapter.insert(item, -index - 1);
                    refresh = true;
                }
            }
        } finally {
            lockItems(false);
        }
        return refresh;
    }

    /**
     * Requires an id array; every other per-offer array is read at the same index as its id.
     */
    public void handleResponse(JsonNode root)
    {
        Log.i(TAG, "workAngebotInfo: " + root.toString());
        final JsonNode id_array_node = root.get("id");
        if (id_array_node == null || !id_array_node.isArray()) {
            Log.e(TAG, "invalid/missing array id");
            return;
        }
        final int seq = root.path("seq").asInt(0);
        // A gap means a message was missed: after seq 3, seq 5 triggers a full list request at the
        // end and seq 4 does not; seq 0 or 1 never does.
        final boolean synchronize = seq > 1 && seq != sequence + 1;
        sequence = seq;
        final String msg = root.path("msg").asText("");
        if (!msg.isEmpty())
            notifyListener(INFO_MESSAGE, msg);
        final int count = id_array_node.size();
        // An empty id array carries only state: the hint sets the active bit, a non-empty list is
        // cleared with notification, and no sync request, sound or refresher update follows.
        if (count == 0) {
            final String hint = root.path("hint").asText();
            setOffersActive(hint.equals("offersactive"));
            if (!items.isEmpty())
                clearItems(true);
            return;
        }
        // seq 1 starts a fresh list, so old items are dropped without notification before the new
        // ones are merged.
        if (seq == 1)
            clearItems(false);
        setOffersActive(true);
        final long now = new Date().getTime();
        int dirty_count = 0;
        boolean newItemSound = false;
        int id_index;
        for (id_index = 0; id_index < count; ++id_index) {
            final JsonNode id_node = id_array_node.path(id_index);
            // A non-numeric id ends processing of the whole message, so notification, sync
            // request, sound and refresher update are skipped even for items already merged.
            if (!id_node.isNumber()) {
                Log.e(TAG, "invalid id at index " + id_index);
                return;
            }
            long offer_id = id_node.asLong();
            // 0 is skipped; a negative id removes the offer with its absolute value, e.g. -42
            // removes 42, and counts as a change even when 42 was not in the list.
            if (offer_id == 0)
                continue;
            if (offer_id < 0) {
                removeItem(-offer_id, false);
                ++dirty_count;
                continue;
            }
            OfferItem item;
            item = findItem(offer_id);
            // A new item is already dirty from setOfferId; an existing one is reset, so only
            // fields changed by this message mark it dirty. Any new id, kept or not, turns the
            // sound on when SOUND_ENABLED is set.
            if (item == null) {
                item = new OfferItem().setOfferId(offer_id);
                newItemSound = (soundFlags & SOUND_ENABLED) > 0;
            } else
                item.setDirty(false);
            // label index
            final JsonNode label_node = getArrayElement(root, "lbl", id_index);
            if (label_node.isNumber())
                item.setLabelIndex(label_node.asInt());
            // rating
            final JsonNode rating_node = getArrayElement(root, "bew", id_index);
            if (rating_node.isNumber())
                item.setRating(rating_node.asInt());
            // time
            final JsonNode time_node = getArrayElement(root, "tim", id_index);
            if (time_node.isNumber())
                item.setTime(time_node.asLong());
            // deadline
            final JsonNode deadline_node = getArrayElement(root, "ttl", id_index);
            if (deadline_node.isNumber())
                item.setDeadline(deadline_node.asLong());
            // longitude
            final JsonNode lon_node = getArrayElement(root, "lon", id_index);
            if (lon_node.isNumber())
                item.setLongitude(lon_node.asInt());
            // latitude
            final JsonNode lat_node = getArrayElement(root, "lat", id_index);
            if (lat_node.isNumber())
                item.setLatitude(lat_node.asInt());
            // label 1
            final JsonNode l1_node = getArrayElement(root, "l1", id_index);
            if (l1_node.isTextual())
                item.setLabel1(l1_node.asText());
            // label 2
            final JsonNode l2_node = getArrayElement(root, "l2", id_index);
            if (l2_node.isTextual())
                item.setLabel2(l2_node.asText());
            // ttl is compared in seconds against the current time in milliseconds divided by 1000,
            // e.g. now at 5000 ms needs a deadline above 5; an expired item is not inserted, but
            // an existing one keeps the values just set on it.
            if (item.isDirty() && item.getDeadline() > now / 1000) {
                upsertItem(item, false);
                ++dirty_count;
            }
        }
        // One INFO_CLEAR covers the whole message and carries msg as its extra.
        if (dirty_count > 0)
            notifyListener(INFO_CLEAR, msg);
        if (synchronize)
            requestList();
        if (newItemSound)
            host.playOfferSound();
        if (scheduler != null)
            scheduler.update(items);
    }
}
