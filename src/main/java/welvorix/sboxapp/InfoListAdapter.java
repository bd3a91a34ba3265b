/*
 * Renders a list that mixes two kinds of rows. getItemViewType picks a type per entry, and getView
 * inflates the matching row layout and fills it. The InfoFragment given to setSettings decides
 * whether the text is drawn bright or dimmed. setSettings must be called before rows are drawn,
 * because getView reads its connection state for every non-null entry.
 */
package welvorix.sboxapp;

import app.device.LocationItem;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.Locale;

class InfoListAdapter
    extends ArrayAdapter
{
    private InfoFragment settings;

    InfoListAdapter(Context context)
    {
        super(context, 0);
    }

    public void setSettings(InfoFragment settings)
    {
        this.settings = settings;
    }

    /**
     * Returns 1 only when the entry's class is exactly OfferItem, so a subclass would not match.
     * Null entries and every other class get 0, which getView casts to LocationItem.
     */
    @Override
    public int getItemViewType(int position)
    {
        Object item = getItem(position);
        if (item == null)
            return 0;
        else
            if (OfferItem.class.equals(item.getClass()))
                return 1;
        return 0;
    }

    @Override
    public int getViewTypeCount()
    {
        // Must match the two values getItemViewType returns, so the list recycles a row only into
        // a view that has the same layout.
        return 2;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent)
    {
        int type = getItemViewType(position);
        // A recycled view is reused as it is: the list passes back only views of the same type, so
        // its layout already fits.
        if (view == null)
            // set layout according to type
            if (type == 0)
                view = LayoutInflater.from(getContext()).inflate(
                        R.layout.template_location, parent, false);
            else
                view = LayoutInflater.from(getContext()).inflate(
                        R.layout.template_offer_history, parent, false);
        // fill row according to type, dimmed if there is no connection
        switch (type)
        {
            case 0:
                LocationItem locationItem = (LocationItem) getItem(position);
                if (locationItem != null)
                {
                    TextView date = view.findViewById(R.id.date_item);
                    // Opaque white when connected; otherwise the same white with alpha 0x40,
                    // roughly a quarter of full opacity.
                    date.setTextColor(settings.isConnected() ? 0xFFFFFFFF : 0x40FFFFFF);
                    // The name is right-aligned in 14 columns, followed by four values zero-padded
                    // to two digits. For example, "Nord" with 1, 2, 3, 4 gives ten spaces and then
                    // "Nord 01 02 03 04". Locale.US keeps the digits ASCII.
                    date.setText(String.format(Locale.US, "%14s %02d %02d %02d %02d",
                        locationItem.getName(),
                        locationItem.getValue(0),
                        locationItem.getValue(1),
                        locationItem.getValue(2),
                        locationItem.getValue(3)));
                }
                break;
            case 1:
                OfferItem offerItem = (OfferItem) getItem(position);
                if (offerItem != null)
                {
                    TextView label1 = (TextView) view.findViewById(R.id.label1);
                    TextView label2 = (TextView) view.findViewById(R.id.label2);
                    TextView rating = (TextView) view.findViewById(R.id.offer_rating);
                    TextView labelIndex = (TextView) view.findViewById(R.id.offer_label_index);
                    TextView time = (TextView) view.findViewById(R.id.offer_time);
                    // Offers whose reserved field equals "BEWERBUNG" are green and all others
                    // white.
                    int col = "BEWERBUNG".equals(offerItem.getReserved()) ? Color.GREEN : Color.WHITE;
                    // restrict color alpha if there is no connection
                    if (!settings.isConnected())
                        col = (col & 0x00FFFFFF) | 0x40000000;
                    // When disconnected, col's alpha has been replaced by 0x40 while its RGB bits
                    // are kept, so green 0xFF00FF00 becomes 0x4000FF00.
                    rating.setTextColor(col);
                    labelIndex.setTextColor(col);
                    time.setTextColor(col);
                    // The labels are parsed as HTML, so any markup in them is rendered rather than
                    // shown literally.
                    label1.setText(Html.fromHtml(offerItem.getLabel1(), Html.FROM_HTML_MODE_COMPACT));
                    label2.setText(Html.fromHtml(offerItem.getLabel2(), Html.FROM_HTML_MODE_COMPACT));
                    rating.setText(Integer.toString(offerItem.getRating()));
                    labelIndex.setText(Integer.toString(offerItem.getLabelIndex()));
                    java.text.DateFormat fmt = new java.text.SimpleDateFormat("HH:mm",
                            java.util.Locale.getDefault());
                    // getTime is treated as seconds since the epoch and scaled to milliseconds by
                    // the long literal. The result is shown as hours and minutes in the device's
                    // default time zone.
                    time.setText(fmt.format(new java.util.Date(offerItem.getTime() * 1000L)));
                }
                break;
        }
        return view;
    }
}
