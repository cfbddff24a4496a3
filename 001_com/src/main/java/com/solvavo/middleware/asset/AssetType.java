package com.solvavo.middleware.asset;

/**
 * The kinds of app assets, told apart by the file name's extension, each with its manager.
 */
public enum AssetType {
    JAVASCRIPT("javascript", ".js", new JavaScriptAssetManager()),
    SAPJCO("sapjco", ".properties", new SAPJcoAssetManager()),
    SCRAPPER("scrapper", ".dsl", new ScrapperAssetManager());

    private final String type;
    private final String extension;
    private final AssetManager assetManager;

    AssetType(String type, String extension, AssetManager assetManager) {
        this.type = type;
        this.extension = extension;
        this.assetManager = assetManager;
    }

    /** @return the name metadata assets of this kind are kept under */
    public String getType() {
        return type;
    }

    /** @return the manager of the asset, by its file name's extension */
    public static AssetManager getAssetManager(String assetName) {
        for (AssetType assetType : values()) {
            if (assetName != null && assetName.endsWith(assetType.extension)) {
                return assetType.assetManager;
            }
        }
        throw new IllegalArgumentException("Unknown asset type of " + assetName);
    }
}
