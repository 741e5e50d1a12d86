/*
 * Serves as both request handler and result callback for the authorize action by passing each call
 * on to a group built from the handlers the registry returns for that action. Nothing is cached:
 * each call does a fresh registry lookup, so a handler registered later is reached on the next
 * call.
 */
package app.authorization;

import android.content.Context;
import android.net.Uri;

import registry.AuthRequestContext;
import handler.HandlerGroup;
import handler.RequestHandler;
import handler.ResultCallback;
import handler.ResultListener;

import java.util.HashSet;
import java.util.LinkedList;

/**
 * Forwards every callback to the handlers registered for the authorize action.
 */
public final class AuthorizationRequestProxy implements RequestHandler, ResultCallback
{

	public final LinkedList pending;
	public String scope;
	public String state;
	public boolean active;
	public int attempts;
	public AuthRequestContext registry;
    

	public AuthorizationRequestProxy(AuthRequestContext registry)
	{
		super();
		this.registry = registry;
		this.pending = new LinkedList();
		this.attempts = 1;
		this.active = true;
	}

	@Override
	public final void process(Object payload)
	{
		this.buildHandler().process(payload);
	}

	@Override
	public final String getAction()
	{
		return "com.amazon.identity.auth.device.authorization.request.authorize";
	}

	@Override
	public final void start(Context context, ResultListener listener, Uri chain)
	{
		this.buildHandler().start(context, listener, chain);
	}

	@Override
	public final void finish(Payload payload)
	{
		this.buildHandler().finish(payload);
	}

	/**
	 * The lookup is keyed by the AccountHelper class together with the action string, and the
	 * returned set is wrapped so that one call reaches each member of it.
	 */
	public final HandlerGroup buildHandler()
	{
		HashSet handlers = this.registry.findAll(AccountHelper.class, "com.amazon.identity.auth.device.authorization.request.authorize");
		
		return new HandlerGroup(handlers);
	}
	
	@Override
	public final void onSuccess(Object payload)
	{
		this.buildHandler().onSuccess(payload);
	}

}
