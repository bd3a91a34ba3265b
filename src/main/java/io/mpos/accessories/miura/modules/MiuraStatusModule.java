/*
 * Forwards status streams from a Miura payment accessory to the shared listener interfaces for
 * device state, battery, card, PIN interaction and key presses. Each attach method builds a
 * handler bound to the accessory and gives it callbacks that turn success, update and error into
 * calls on the caller's listener. It then registers that handler in the accessory's chain through
 * addAndSetupChainHandler. On error, every attach path removes its handler from the chain before
 * reporting failure. Card callbacks also record each event on the accessory as its last card
 * event.
 */
package io.mpos.accessories.miura.modules;

import io.mpos.accessories.AccessoryBatteryState;
import io.mpos.accessories.AccessoryState;
import io.mpos.accessories.events.AccessoryCardEvent;
import io.mpos.accessories.events.AccessoryKeyEvent;
import io.mpos.accessories.miura.MiuraPaymentAccessory;
import io.mpos.accessories.miura.obfuscated.BatteryStateListener;
import io.mpos.accessories.miura.obfuscated.CardEventListener;
import io.mpos.accessories.miura.obfuscated.CommandListener;
import io.mpos.accessories.miura.obfuscated.BatteryStatusHandler;
import io.mpos.accessories.miura.obfuscated.CardStatusHandler;
import io.mpos.accessories.miura.obfuscated.DeviceStatusHandler;
import io.mpos.accessories.miura.obfuscated.KeyboardStatusHandler;
import io.mpos.accessories.miura.obfuscated.PinInteractionHandler;
import io.mpos.accessories.miura.obfuscated.MiuraResponseHandler;
import io.mpos.accessories.payment.PaymentAccessory;
import io.mpos.errors.MposError;
import io.mpos.shared.accessories.events.AccessoryInteractionUpdateEvent;
import io.mpos.shared.accessories.modules.AbstractStatusModule;
import io.mpos.shared.accessories.modules.listener.AccessoryBatteryStatusUpdateListener;
import io.mpos.shared.accessories.modules.listener.AccessoryCardStatusUpdateListener;
import io.mpos.shared.accessories.modules.listener.AccessoryInteractionUpdateEventListener;
import io.mpos.shared.accessories.modules.listener.AccessoryKeyUpdateListener;
import io.mpos.shared.accessories.modules.listener.AccessoryStatusUpdateListener;
import io.mpos.shared.errors.DefaultMposError;

public class MiuraStatusModule extends AbstractStatusModule {
	/**
	 * The base class keeps the accessory as mAccessory. It must be a MiuraPaymentAccessory,
	 * because paymentAccessoryOf casts it on every attach and callback, and a ClassCastException
	 * is thrown on the first attach otherwise.
	 */
	public MiuraStatusModule(PaymentAccessory p) {
		super(p);
	}

	/**
	 * The cast is redone on each call rather than cached, so it always reflects the current
	 * mAccessory field.
	 */
	private MiuraPaymentAccessory paymentAccessoryOf() {
		return ((MiuraPaymentAccessory) this.mAccessory);
	}

	/**
	 * Each call builds and registers a new handler, so attaching twice leaves two handlers in the
	 * chain and the listener is notified by both.
	 */
	@Override
	public void attachToAccessoryStatusUpdates(final AccessoryStatusUpdateListener listener) {
		DeviceStatusHandler h = new DeviceStatusHandler(this.paymentAccessoryOf(), new CommandListener() {
			@Override
			public void onSuccess(MiuraResponseHandler h) {
				notifyStatusSuccess(listener);
			}

			@Override
			public void onError(MiuraResponseHandler h, MposError e) {
				paymentAccessoryOf().removeChainHandler(h);
				notifyStatusFailure(listener, e);
			}
		}, (handler, state) -> notifyStatusUpdate(listener, handler, state));
		// Registration comes last, so the handler already holds both callbacks when it is added to
		// the chain.
		this.paymentAccessoryOf().addAndSetupChainHandler(h);
	}

	/**
	 * Like the other notify helpers, this skips a null listener, so attaching with null still
	 * registers a working handler that simply reports to no one.
	 */
	private void notifyStatusUpdate(AccessoryStatusUpdateListener listener, MiuraResponseHandler handler, AccessoryState state) {
		if (listener != null) {
			listener.update(this.mAccessory, state);
		}
	}

	private void notifyStatusFailure(AccessoryStatusUpdateListener listener, MposError e) {
		if (listener != null) {
			listener.failure(this.mAccessory, e);
		}
	}

	private void notifyStatusSuccess(AccessoryStatusUpdateListener listener) {
		if (listener != null) {
			listener.success(this.mAccessory);
		}
	}

	/**
	 * The mapping crosses over here: batteryStateChanged is reported as success and
	 * batteryChargeChanged as update. The helpers also take state before percent, the reverse of
	 * the callback order.
	 */
	@Override
	public void attachToBatteryStatusUpdates(final AccessoryBatteryStatusUpdateListener listener) {
		BatteryStatusHandler h = new BatteryStatusHandler(this.paymentAccessoryOf(), new BatteryStateListener() {
			@Override
			public void batteryStateChanged(int percent, AccessoryBatteryState state) {
				notifyBatterySuccess(listener, state, percent);
			}

			@Override
			public void onError(MiuraResponseHandler h, DefaultMposError e) {
				paymentAccessoryOf().removeChainHandler(h);
				notifyBatteryFailure(listener, e);
			}

			@Override
			public void batteryChargeChanged(int percent, AccessoryBatteryState state) {
				notifyBatteryUpdate(listener, state, percent);
			}
		});
		this.paymentAccessoryOf().addAndSetupChainHandler(h);
	}

	private void notifyBatteryUpdate(AccessoryBatteryStatusUpdateListener listener, AccessoryBatteryState accessoryBatteryState, int percent) {
		if (listener != null) {
			listener.update(this.mAccessory, accessoryBatteryState, percent);
		}
	}

	private void notifyBatteryFailure(AccessoryBatteryStatusUpdateListener listener, MposError e) {
		if (listener != null) {
			listener.failure(this.mAccessory, e);
		}
	}

	private void notifyBatterySuccess(AccessoryBatteryStatusUpdateListener listener, AccessoryBatteryState state, int percent) {
		if (listener != null) {
			listener.success(this.mAccessory, state, percent);
		}
	}

	@Override
	public void attachToCardStatusUpdates(final AccessoryCardStatusUpdateListener listener) {
		CardStatusHandler h = new CardStatusHandler(this.paymentAccessoryOf(), new CardEventListener() {
			@Override
			public void onCardEvent(AccessoryCardEvent cardEvent) {
				notifyCardSuccess(listener, cardEvent);
				paymentAccessoryOf().setLastCardEvent(cardEvent);
			}

			@Override
			public void onError(MiuraResponseHandler h, MposError e) {
				paymentAccessoryOf().removeChainHandler(h);
				notifyCardFailure(listener, e);
			}

			@Override
			public void onCardEventUpdate(AccessoryCardEvent cardEvent) {
				notifyCardUpdate(listener, cardEvent);
				paymentAccessoryOf().setLastCardEvent(cardEvent);
			}
		});
		this.paymentAccessoryOf().addAndSetupChainHandler(h);
	}

	private void notifyCardUpdate(AccessoryCardStatusUpdateListener listener, AccessoryCardEvent cardEvent) {
		if (listener != null) {
			listener.update(this.mAccessory, cardEvent);
		}
	}

	private void notifyCardFailure(AccessoryCardStatusUpdateListener listener, MposError e) {
		if (listener != null) {
			listener.failure(this.mAccessory, e);
		}
	}

	private void notifyCardSuccess(AccessoryCardStatusUpdateListener listener, AccessoryCardEvent cardEvent) {
		if (listener != null) {
			listener.success(this.mAccessory, cardEvent);
		}
	}

	@Override
	public void attachToInteractionEventsUpdates(final AccessoryInteractionUpdateEventListener listener) {
		PinInteractionHandler h = new PinInteractionHandler(this.paymentAccessoryOf(), new CommandListener() {
			@Override
			public void onSuccess(MiuraResponseHandler h) {
				notifyInteractionSuccess(listener);
			}

			@Override
			public void onError(MiuraResponseHandler h, MposError e) {
				paymentAccessoryOf().removeChainHandler(h);
				notifyInteractionFailure(listener, e);
			}
		}, (handler, interactionEvent, percent) -> notifyInteractionUpdate(listener, handler, interactionEvent, percent));
		this.paymentAccessoryOf().addAndSetupChainHandler(h);
	}

	private void notifyInteractionUpdate(AccessoryInteractionUpdateEventListener listener, MiuraResponseHandler handler, AccessoryInteractionUpdateEvent interactionEvent, int percent) {
		if (listener != null) {
			listener.update(this.mAccessory, interactionEvent, percent);
		}
	}

	private void notifyInteractionFailure(AccessoryInteractionUpdateEventListener listener, MposError e) {
		if (listener != null) {
			listener.failure(this.mAccessory, e);
		}
	}

	private void notifyInteractionSuccess(AccessoryInteractionUpdateEventListener listener) {
		if (listener != null) {
			listener.success(this.mAccessory);
		}
	}

	@Override
	public void attachToKeyPressedUpdates(final AccessoryKeyUpdateListener listener) {
		KeyboardStatusHandler h = new KeyboardStatusHandler(this.paymentAccessoryOf(), new CommandListener() {
			@Override
			public void onSuccess(MiuraResponseHandler h) {
				notifyKeySuccess(listener);
			}

			@Override
			public void onError(MiuraResponseHandler h, MposError e) {
				paymentAccessoryOf().removeChainHandler(h);
				notifyKeyFailure(listener, e);
			}
		}, (handler, keyEvent) -> notifyKeyUpdate(listener, handler, keyEvent));
		this.paymentAccessoryOf().addAndSetupChainHandler(h);
	}

	private void notifyKeyUpdate(AccessoryKeyUpdateListener listener, MiuraResponseHandler handler, AccessoryKeyEvent keyEvent) {
		if (listener != null) {
			listener.update(this.mAccessory, keyEvent);
		}
	}

	private void notifyKeyFailure(AccessoryKeyUpdateListener listener, MposError e) {
		if (listener != null) {
			listener.failure(this.mAccessory, e);
		}
	}

	private void notifyKeySuccess(AccessoryKeyUpdateListener listener) {
		if (listener != null) {
			listener.success(this.mAccessory);
		}
	}
}
