package store

/**
 * The ad-switch data handed out by AdSwitchHolder.getStore().
 */
interface SwitchStore
