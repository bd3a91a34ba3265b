package elevation;

import android.content.Context;
import android.graphics.Color;

import androidx.core.graphics.ColorUtils;

import attrs.AttrIds;
import colors.ThemeColors;
import themes.ThemeAttributes;

/**
 * Utility class for Surface "tint overlay" color resolution.
 */
public class ElevationOverlayProvider
{
    // Alpha applied to the elevation overlay color. This alpha value is a constant.
    private static final int OVERLAY_ALPHA = (int) Math.round(5.1d);

    /**
     * Whether elevation overlays are applied.
     */
    private final boolean enabled;

    /**
     * Color blended into the surface depending on elevation.
     */
    private final int surfaceColor;
    /**
     * Color laid over the blended color with {@code OVERLAY_ALPHA}.
     */
    private final int elevationOverlayColor;
    /**
     * Color that marks a surface as eligible for the overlay.
     */
    private final int backgroundColor;
    /**
     * The device display density
     */
    private final float displayDensity;

    /**
     * Default constructor that retrieves the desired attribute values from the Context's theme.
     *
     * <p>Note that if any attributes are {@code 0}, the related tint functionality will be disabled.
     *
     * @param context Context from which to retrieve necessary attributes.
     */
    public ElevationOverlayProvider(Context context)
    {
        this(ThemeAttributes.resolveBoolean(context, AttrIds.overlayEnabled,
                        false), ThemeColors.getColor(context, AttrIds.surfaceColor, 0),
                ThemeColors.getColor(context, AttrIds.elevationOverlayColor, 0),
                ThemeColors.getColor(context, AttrIds.backgroundColor, 0),
                context.getResources().getDisplayMetrics().density);
    }

    /**
     * Constructor that allows for overriding each of the attributes at runtime.
     *
     * <p>Note that if any attributes are {@code 0}, the related tint functionality will be disabled.
     *
     * @param enabled               Whether or not elevation overlays are enabled
     * @param surfaceColor          The color blended into the surface depending on elevation.
     * @param elevationOverlayColor The color laid over the blended color.
     * @param backgroundColor       The color that marks a surface as eligible for the overlay.
     * @param displayDensity        The device display density (pixels per dp).
     */
    public ElevationOverlayProvider(
            boolean enabled,
            int surfaceColor,
            int elevationOverlayColor,
            int backgroundColor,
            float displayDensity)
    {
        this.enabled = enabled;
        this.surfaceColor = surfaceColor;
        this.elevationOverlayColor = elevationOverlayColor;
        this.backgroundColor = backgroundColor;
        this.displayDensity = displayDensity;
    }

    /**
     * Blends the opaque form of the provided background color with the surface color according to
     * the elevation, lays the elevation overlay color over it if set, and restores the original
     * alpha of the background color.
     *
     * @param elevation       Elevation of the overlay/foreground (in pixels).
     * @param backgroundColor Color the overlay/foreground will be composited onto.
     * @return The composited color with the alpha of {@code backgroundColor}.
     */
    public int compositeOverlay(int backgroundColor, float elevation)
    {
        float overlayAlphaFraction = calculateOverlayAlpha(elevation);
        int backgroundAlpha = Color.alpha(backgroundColor);
        int backgroundAlphaBlended = ThemeColors.blend(
                ColorUtils.setAlphaComponent(backgroundColor, 255), this.surfaceColor, overlayAlphaFraction);
        if (overlayAlphaFraction > 0.0f && this.elevationOverlayColor != 0)
        {
            backgroundAlphaBlended = ThemeColors.overlay(
                    backgroundAlphaBlended,
                    ColorUtils.setAlphaComponent(this.elevationOverlayColor, OVERLAY_ALPHA));
        }
        return ColorUtils.setAlphaComponent(backgroundAlphaBlended, backgroundAlpha);
    }

    /**
     * Calculates the alpha fraction of the overlay for the specified elevation.
     *
     * @param elevation Elevation of the overlay (in pixels).
     * @return Appropriate alpha value [0, 1]
     */
    public float calculateOverlayAlpha(float elevation)
    {
        if (displayDensity <= 0 || elevation <= 0)
        {
            return 0f;
        }
        float dp = elevation / displayDensity;
        float alphaValue = (4.5f * ((float) Math.log1p(dp)) + 2f) / 100f;
        return Math.min(alphaValue, 1f);
    }

    /**
     * Determines whether the opaque form of the input color is the background color
     */
    private boolean isSurfaceColor(int color)
    {
        return ColorUtils.setAlphaComponent(color, 255) == backgroundColor;
    }

    /**
     * Returns {@code true} if overlay tinting is enabled, otherwise {@code false}.
     */
    public boolean isEnabled()
    {
        return enabled;
    }

    /**
     * Composites the provided {@code color} based on {@code elevation} if it is the background
     * color and {@link #enabled} is {@code true}.
     *
     * <p>Otherwise the {@code color} is returned.
     *
     * @param color     Color to be composited.
     * @param elevation Elevation of the overlay (in pixels).
     * @return The composited {@code color} <strong>OR</strong> the {@code color} if not
     * {@link #isEnabled} or not the background color.
     */
    public int compositeIfEnabled(int color, float elevation)
    {
        if (enabled && isSurfaceColor(color))
        {
            return compositeOverlay(color, elevation);
        }
        return color;
    }
}
