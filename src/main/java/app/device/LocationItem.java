package app.device;

import android.location.Location;

/**
 * One location of hp.sub: its 14-character name, its index (number), the four values of the info
 * page columns and, from hppos.csv, its position.
 */
public class LocationItem
{
    private String name = "";
    private int number;
    private final int[] values = new int[4];
    private double latitude;
    private double longitude;
    private float distance = -1;

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name == null ? "" : name.trim();
    }

    public int getNumber()
    {
        return number;
    }

    public void setNumber(int number)
    {
        this.number = number;
    }

    /** @return the location number as the server counts it (index + 1) */
    public int getId()
    {
        return number + 1;
    }

    public int getValue(int i)
    {
        return values[i];
    }

    public void setValue(int i, byte value)
    {
        values[i] = value & 0xFF;
    }

    /** @return the distance in whole metres for sorting; locations without distance come last */
    public int getGroup()
    {
        return distance < 0 ? Integer.MAX_VALUE : (int) distance;
    }

    /** @return distance in metres to the vehicle, -1 if unknown */
    public float getDistance()
    {
        return distance;
    }

    public void setDistance(float distance)
    {
        this.distance = distance;
    }

    /** Recomputes the distance to the given vehicle position. */
    public void updateDistance(Location vehicle)
    {
        if (vehicle == null || (latitude == 0 && longitude == 0)) {
            distance = -1;
            return;
        }
        float[] result = new float[1];
        Location.distanceBetween(vehicle.getLatitude(), vehicle.getLongitude(), latitude, longitude, result);
        distance = result[0];
    }

    public double getLatitude()
    {
        return latitude;
    }

    public void setLatitude(double latitude)
    {
        this.latitude = latitude;
    }

    public double getLongitude()
    {
        return longitude;
    }

    public void setLongitude(double longitude)
    {
        this.longitude = longitude;
    }

    /** @return false for unused records, whose name is blank */
    public boolean isValid()
    {
        return !name.isEmpty();
    }

    @Override
    public boolean equals(Object obj)
    {
        return obj instanceof LocationItem && ((LocationItem) obj).number == number;
    }

    @Override
    public int hashCode()
    {
        return number;
    }
}
