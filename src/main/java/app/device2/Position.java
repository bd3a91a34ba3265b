/*
 * Mutable holder for one location fix. setPosition stores latitude, longitude and timestamp
 * together, and getPoint joins the coordinates for logging.
 */
package app.device2;

import java.util.Date;

public class Position {
    private Double latitude;
    private Double longitude;
    private Date timestamp;

    public Date getTimestamp() {
        return timestamp;
    }

    public Double getLongitude() {
        return longitude;
    }

    public Double getLatitude() {
        return latitude;
    }

    /**
     * @return "latitude,longitude" for logs
     */
    public String getPoint() {
        // Before setPosition is called both fields are null, so this gives "null,null". Otherwise
        // it gives, e.g., "48.1,11.5".
        return latitude + "," + longitude;
    }

    public void setPosition(double latitude, double longitude, Date timestamp) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.timestamp = timestamp;
    }

}
