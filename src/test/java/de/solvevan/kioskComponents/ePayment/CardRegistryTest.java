/*
 * Checks that PaymentCardRegistry and CardTypeRegistry answer from separate tables by clearing
 * both cached singletons through reflection and building them in either order.
 */
package de.solvevan.kioskComponents.ePayment;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.lang.reflect.Field;

import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

class CardRegistryTest {

	/** Each registry answers from its own table, whichever of the two is built first. */
	@ParameterizedTest
	@ValueSource(booleans = { true, false })
	void registriesAnswerIndependently(boolean zvtFirst) throws Exception {
		// Clearing both static fields makes the next getInstance calls build new registries, so
		// the order chosen by zvtFirst takes effect.
		forget(PaymentCardRegistry.class, "instance");
		forget(CardTypeRegistry.class, "single");
		// The result is not used again; the call only decides which registry is constructed first.
		CardNames first = zvtFirst ? PaymentCardRegistry.getInstance() : CardTypeRegistry.getInstance();
		PaymentCardRegistry zvt = PaymentCardRegistry.getInstance();
		CardTypeRegistry krone = CardTypeRegistry.getInstance();

		assertEquals("girocard", zvt.cardNameByFirstCode(5));
		assertEquals(Integer.valueOf(5), zvt.toSecondCode(5));
		assertEquals("unknown card", zvt.cardNameByFirstCode(4));
		assertNull(zvt.toSecondCode(4));

		// The same first code 5 gives a different name here than in PaymentCardRegistry, and
		// toSecondCode(0) gives 5, so neither table answers for the other.
		assertEquals("JCB", krone.cardNameByFirstCode(5));
		assertEquals(Integer.valueOf(5), krone.toSecondCode(0));
		assertEquals("unknown card", krone.cardNameByFirstCode(9));
		assertNull(krone.toSecondCode(9));
	}

	/**
	 * The field must exist and be static; otherwise getDeclaredField or set throws and the test
	 * fails.
	 */
	private static void forget(Class<?> registry, String field) throws Exception {
		Field f = registry.getDeclaredField(field);
		f.setAccessible(true);
		f.set(null, null);
	}
}
