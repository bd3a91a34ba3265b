/*
 * Gives access to the reader's interaction features by running one InteractionTask at a time. Each
 * prompt method first calls isBusy. If a task is still active, the method reports an
 * ACCESSORY_BUSY failure to its listener and returns. Otherwise it replaces activeTask with a new
 * task bound to the accessory and starts it. abort cancels the stored task. Tipping is handed to a
 * separate component that is given this one. Order type, review and UI configuration are answered
 * at once, without contacting the reader.
 */
package io.mpos.accessories.miura.obfuscated;

import io.mpos.accessories.components.AccessoryComponentType;
import io.mpos.accessories.components.input.AskForTipListener;
import io.mpos.accessories.components.interaction.CardData;
import io.mpos.accessories.components.interaction.ConfirmationKey;
import io.mpos.accessories.components.interaction.moto.AskForOrderTypeListener;
import io.mpos.accessories.components.interaction.moto.AskForUiConfigurationListener;
import io.mpos.accessories.components.interaction.AskForCardDataListener;
import io.mpos.accessories.components.interaction.AskForConfirmationListener;
import io.mpos.accessories.components.interaction.AskForNumberListener;
import io.mpos.accessories.components.interaction.GenericInteractionComponentListener;
import io.mpos.accessories.components.interaction.InteractionComponent;
import io.mpos.accessories.components.interaction.parameters.AskForCardDataParameters;
import io.mpos.accessories.components.interaction.parameters.AskForConfirmationInteractionParameters;
import io.mpos.accessories.components.interaction.parameters.AskForNumberInteractionParameters;
import io.mpos.accessories.miura.MiuraPaymentAccessory;
import io.mpos.errors.ErrorType;
import io.mpos.shared.accessories.SecureFieldUiConfiguration;
import io.mpos.shared.errors.DefaultMposError;
import io.mpos.transactionprovider.processparameters.steps.tipping.TippingParameters;
import io.mpos.transactions.parameters.TransactionParameters;

public final class MiuraInteractionComponent implements InteractionComponent {


	
	/**
	 * This accessory is passed to every task and to the tipping component.
	 */
	private MiuraPaymentAccessory miuraAccessory;
	/**
	 * Holds the task started last. It is not cleared when the task ends, so isBusy depends on
	 * isActive and not only on a null check.
	 */
	private InteractionTask activeTask;
	
	
	public MiuraInteractionComponent(MiuraPaymentAccessory miuraAccessory) {
		this.miuraAccessory = miuraAccessory;
	}
	
	@Override
	public final void abort() {
		// Does nothing before the first task starts. Once a task has been stored, cancel is called
		// on it even if it has already ended.
		if (activeTask != null) {
			activeTask.cancel();
		}
	}

	@Override
	public final void askForCardDataWithParameters(AskForCardDataParameters parameters, AskForCardDataListener listener) {
		if (isBusy()) {
			// The running task is left untouched, and the new request is never started.
			listener.failure(new DefaultMposError(ErrorType.ACCESSORY_BUSY, "An interaction task is ongoing."));
			return;
		}
		
		// The task is stored before start is called, so abort and isBusy already see it while
		// start runs.
		activeTask = new MiuraAskForCardDataComponent(miuraAccessory, parameters, listener);
		
		activeTask.start();
	}

	@Override
	public final void askForConfirmation(AskForConfirmationInteractionParameters parameters, AskForConfirmationListener listener) {
		if (isBusy()) {
			listener.failure(new DefaultMposError(ErrorType.ACCESSORY_BUSY, "An interaction task is ongoing."));
			return;
		}
		// The same busy check and replace-then-start order as the card data prompt.
		activeTask = new MiuraAskForConfirmationComponent(miuraAccessory, parameters, listener);
		
		activeTask.start();
	}

	@Override
	public final void askForNumber(AskForNumberInteractionParameters parameters, AskForNumberListener listener) {
		if (isBusy()) {
			listener.failure(new DefaultMposError(ErrorType.ACCESSORY_BUSY, "An interaction task is ongoing."));
			return;
		}
		// The same busy check and replace-then-start order as the card data prompt.
		activeTask = new MiuraAskForNumberComponent(miuraAccessory, parameters, listener);
		
		activeTask.start();

	}

	@Override
	public final void displayIdleScreen(GenericInteractionComponentListener listener) {
		if (isBusy()) {
			listener.failure(new DefaultMposError(ErrorType.ACCESSORY_BUSY, "An interaction task is ongoing."));
			return;
		}
		
		// Even the idle screen goes through the busy check, so it cannot interrupt an active
		// prompt.
		activeTask = new MiuraDisplayIdleScreenComponent(miuraAccessory, listener);
		
		activeTask.start();

	}

	@Override
	public final void displayText(String[] textLines, GenericInteractionComponentListener listener) {
		if (isBusy()) {
			listener.failure(new DefaultMposError(ErrorType.ACCESSORY_BUSY, "An interaction task is ongoing."));
			return;
		}
		
		// The text lines go to the task unchanged, and any length limits are left to it.
		activeTask = new MiuraDisplayTextComponent(miuraAccessory, textLines, listener);
		
		activeTask.start();
	}

	@Override
	public final AccessoryComponentType getType() {
		return AccessoryComponentType.INTERACTION;
	}

	@Override
	public final boolean isBusy() {
		// False before any task starts, and also once the last task reports that it is inactive.
		return activeTask != null && activeTask.isActive();
	}

	/**
	 * The tip is asked for with this component's number and confirmation prompts.
	 */
	@Override
	public final void askForTip(TippingParameters.BasicTippingParameters tipParameters, TransactionParameters transactionParameters, AskForTipListener listener) {
		// A new tipping component is created for each call, and no busy check is made here before
		// handing over.
		new MiuraTippingAccessoryComponent(miuraAccessory, this).askForTip(tipParameters, transactionParameters, listener);
	}

	/**
	 * The reader offers no order type; null is reported as success right away, as the MOTO
	 * component of this accessory does.
	 */
	@Override
	public final void askForOrderType(AskForOrderTypeListener listener) {
		// The listener is called synchronously, before this method returns.
		listener.success(null);
	}

	/**
	 * The review is not shown on the reader and always confirms with OK.
	 */
	@Override
	public final void askForReview(CardData cardData, String postalCode, String houseNumber, AskForConfirmationListener listener) {
		// The card data, postal code and house number are ignored.
		listener.success(ConfirmationKey.OK);
	}

	/**
	 * The reader has no secure field UI, so the prompt is skipped.
	 */
	@Override
	public final void askForUiConfiguration(AskForUiConfigurationListener configurationListener) {
		configurationListener.skip();
	}

	/**
	 * The reader has no secure field UI; the configuration is not used.
	 */
	@Override
	public final void setUiConfiguration(SecureFieldUiConfiguration configuration) {
	}
}
