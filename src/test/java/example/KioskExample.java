package example;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import de.solvevan.kioskComponents.ePayment.PayMedia;
import de.solvevan.kioskComponents.ePayment.com.LUIS_ePayment;

/**
 * What a kiosk application does with the library, here in simulation mode: log in, pay, commit,
 * run the end of day, log out. Run it from the example folder (see README): it reads
 * simulation.cfg and log4j.xml from there.
 */
public class KioskExample {

	public static void main(String[] args) throws Exception {
		// The library rewrites the configuration file it loads, so it gets a copy.
		Path dir = Files.createTempDirectory("kiosk");
		Path config = Files.copy(Paths.get("simulation.cfg"), dir.resolve("simulation.cfg"));

		LUIS_ePayment ePayment = new LUIS_ePayment();
		ePayment.login(config.toString());

		ePayment.payment(1234, false);
		PayMedia paid = ePayment.commit();
		System.out.println("Payment committed:");
		System.out.println(paid);

		String endOfDay = ePayment.reconciliation();
		System.out.println("End of day done. " + endOfDay);

		ePayment.logout();
		System.out.println("Logged out.");
	}
}
