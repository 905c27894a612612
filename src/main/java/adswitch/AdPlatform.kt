package adswitch

/**
 * The ad sources a slot of the ad-switch config can list, in the order the config gives them.
 */
enum class AdPlatform {
    CSJ, HW, KS, GDT, CSJMORE
}
