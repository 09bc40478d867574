package com.torreza.race.logger;

/**
 * RemoteService's binder; clients send their actions as intents to the service.
 */
final class RemoteServiceControl extends RemoteServiceStub {
	final RemoteService service;

	RemoteServiceControl(RemoteService service) {
		this.service = service;
	}
}
