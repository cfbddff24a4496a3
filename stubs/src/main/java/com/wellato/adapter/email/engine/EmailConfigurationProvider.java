package com.wellato.adapter.email.engine;

/*
 * Stand-in for the adapter library's provider of mail settings.
 */
public interface EmailConfigurationProvider {
}
