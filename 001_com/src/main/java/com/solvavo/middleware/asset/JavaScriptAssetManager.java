/*
 * Registers JavaScript assets with the app cache's script engine under a namespace equal to the
 * app version string. Clearing that version removes every script in that namespace, and the
 * manager reports that it supports multiple tenants.
 */
package com.solvavo.middleware.asset;

import com.wellato.mapper.javascript.JavaScriptEngineWrapper;
import com.solvavo.commons.vo.AppVersion;
import com.solvavo.middleware.registry.ModifiableAppCache;

class JavaScriptAssetManager extends AbstractAssetManager {
	@Override
	protected void loadAssetCore(String fileName, AppVersion appVersion, byte[] assetData, ModifiableAppCache appCache) {
		// register the JavaScript script with script engine
		appCache.getJavaScriptEngineWrapper().addScriptByNamespace(appVersion.toString(), byteToString(assetData));
	}

	@Override
	public void clearAssetCache(ModifiableAppCache appCache, AppVersion appVersion) {
		JavaScriptEngineWrapper engineWrapper = appCache.getJavaScriptEngineWrapper();
		// The engine wrapper can be absent from the cache, so clearing then does nothing instead
		// of failing.
		if (engineWrapper != null) {
			engineWrapper.removeScriptsByNamespace(appVersion.toString());
		}
	}
	
	@Override
	public boolean isMultiTenantSupported() {
		return true;
	}

}
