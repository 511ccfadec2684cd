/*
 * Builds one shared table of card entries and hands it out through a lazily created, synchronized
 * accessor. Each entry is a CardNameItem holding two equal numbers and a display label. The first
 * call to getInstance runs the private constructor, which fills the table by calling the inherited
 * registerCard once per entry, in ascending numeric order. Later calls return that same object.
 * Because the constructor is private and the class is final, getInstance is the only way to get an
 * instance, so a successful fill happens once per loaded class.
 */
package de.solvevan.kioskComponents.ePayment;

/**
 * Singleton registry of the known payment card types and their display names.
 */
public final class PaymentCardRegistry extends CardNames {

    /**
     * Holds the single instance. It stays null until the first getInstance call. It is written
     * both inside the constructor and by getInstance, and both writes store the same object. Every
     * read and write happens while getInstance holds the class lock, so threads that call
     * getInstance later see the fully assigned reference.
     */
    private static PaymentCardRegistry instance = null;
    /**
     * Being static synchronized, this locks on the PaymentCardRegistry class object. If two
     * threads make the first call at the same moment, only one runs the constructor and the other
     * waits, then finds instance non-null. Every call pays for the lock, even after the registry
     * exists.
     */
    public static synchronized PaymentCardRegistry getInstance() {
        // Only the first call gets past this check. After the constructor has run, instance points
        // at the same object and every later call returns it straight away.
        if (instance == null) {
            // The constructor has already stored this object in instance. This assignment writes
            // the same reference again, so the field ends up the same either way.
            instance = new PaymentCardRegistry();
        }
        return instance;
    }

    /**
     * This can only be called from getInstance, so it always runs while the class lock is held.
     * The first numbered statement publishes the object, and the remaining statements register the
     * entries one by one.
     */
    private PaymentCardRegistry() {
        // Publishing the reference before any registerCard call matters if something fails. If a
        // later registerCard throws, the exception leaves getInstance, but instance already points
        // at this partly filled object. The next getInstance call will then return it without
        // running the registrations again. Java locks are reentrant, so a call to getInstance made
        // on this thread during registration would also return this object rather than build a
        // second one.
        instance = this;
        // Every CardNameItem here passes the same value as its first and second argument, for
        // example 1 and 1 for the first entry. Entries are registered in strictly ascending order
        // of that value, from 1 up to 254, across 181 calls.
        registerCard(new CardNameItem( 1,  1, "DouglasCard"                             ));
        registerCard(new CardNameItem( 2,  2, "ec-card"                                 ));
        registerCard(new CardNameItem( 3,  3, "Miles&More"                              ));
        // The numbering jumps from 3 to 5 here, so nothing is registered under 4. Numbers 5
        // through 74 then follow without a gap.
        registerCard(new CardNameItem( 5,  5, "girocard"                                ));
        registerCard(new CardNameItem( 6,  6, "Mastercard"                              ));
        registerCard(new CardNameItem( 7,  7, "EAPS"                                    ));
        registerCard(new CardNameItem( 8,  8, "American Express"                        ));
        registerCard(new CardNameItem( 9,  9, "Lastschrift"                             ));
        registerCard(new CardNameItem(10, 10, "Visa"                                    ));
        registerCard(new CardNameItem(11, 11, "VISA electron"                           ));
        registerCard(new CardNameItem(12, 12, "Diners"                                  ));
        registerCard(new CardNameItem(13, 13, "V PAY"                                   ));
        registerCard(new CardNameItem(14, 14, "JCB"                                     ));
        registerCard(new CardNameItem(15, 15, "REKA Card"                               ));
        registerCard(new CardNameItem(16, 16, "Esso fleet-card"                         ));
        registerCard(new CardNameItem(17, 17, "Happiness Cards"                         ));
        registerCard(new CardNameItem(18, 18, "DKV/SVG"                                 ));
        registerCard(new CardNameItem(19, 19, "Transact Geschenkkarte"                  ));
        registerCard(new CardNameItem(20, 20, "Shell fleet-card"                        ));
        registerCard(new CardNameItem(21, 21, "Payeasy"                                 ));
        registerCard(new CardNameItem(22, 22, "DEA"                                     ));
        registerCard(new CardNameItem(23, 23, "boncard POINTS"                          ));
        registerCard(new CardNameItem(24, 24, "Leaseplan"                               ));
        registerCard(new CardNameItem(25, 25, "boncard PAY"                             ));
        registerCard(new CardNameItem(26, 26, "OK"                                      ));
        registerCard(new CardNameItem(27, 27, "Klarmobil"                               ));
        registerCard(new CardNameItem(28, 28, "UTA"                                     ));
        registerCard(new CardNameItem(29, 29, "Mobile World"                            ));
        registerCard(new CardNameItem(30, 30, "Geldkarte"                               ));
        registerCard(new CardNameItem(31, 31, "Ukash"                                   ));
        registerCard(new CardNameItem(32, 32, "Hessol"                                  ));
        registerCard(new CardNameItem(33, 33, "Wallie"                                  ));
        registerCard(new CardNameItem(34, 34, "Lomo"                                    ));
        registerCard(new CardNameItem(35, 35, "MyOne"                                   ));
        registerCard(new CardNameItem(36, 36, "Woehrl"                                  ));
        registerCard(new CardNameItem(37, 37, "Gutscheinkarte DOUGLAS Gruppe"           ));
        registerCard(new CardNameItem(38, 38, "Breuninger"                              ));
        registerCard(new CardNameItem(39, 39, "ABO Card"                                ));
        registerCard(new CardNameItem(40, 40, "BSW"                                     ));
        registerCard(new CardNameItem(41, 41, "BonusCard"                               ));
        registerCard(new CardNameItem(42, 42, "Comfort Card"                            ));
        registerCard(new CardNameItem(43, 43, "CCC Commit Card"                         ));
        registerCard(new CardNameItem(44, 44, "YESSS"                                   ));
        registerCard(new CardNameItem(45, 45, "DataStandards"                           ));
        registerCard(new CardNameItem(46, 46, "Maestro"                                 ));
        registerCard(new CardNameItem(47, 47, "GiftCard"                                ));
        registerCard(new CardNameItem(48, 48, "Easycard"                                ));
        registerCard(new CardNameItem(49, 49, "Jelmoli Card"                            ));
        registerCard(new CardNameItem(50, 50, "CitiShopping"                            ));
        registerCard(new CardNameItem(51, 51, "J-Geschenkkarte"                         ));
        registerCard(new CardNameItem(52, 52, "EuroReal"                                ));
        registerCard(new CardNameItem(53, 53, "Jubin"                                   ));
        registerCard(new CardNameItem(54, 54, "Hertie"                                  ));
        registerCard(new CardNameItem(55, 55, "ManorCard"                               ));
        registerCard(new CardNameItem(56, 56, "Goertz"                                  ));
        registerCard(new CardNameItem(57, 57, "Power Card"                              ));
        registerCard(new CardNameItem(58, 58, "Lafayette"                               ));
        registerCard(new CardNameItem(59, 59, "Supercard plus"                          ));
        registerCard(new CardNameItem(60, 60, "Heinemann"                               ));
        registerCard(new CardNameItem(61, 61, "SwissBonus Card"                         ));
        registerCard(new CardNameItem(62, 62, "Harley Davidson"                         ));
        registerCard(new CardNameItem(63, 63, "SwissCadeau"                             ));
        registerCard(new CardNameItem(64, 64, "Shopping Plus"                           ));
        registerCard(new CardNameItem(65, 65, "Tetora"                                  ));
        registerCard(new CardNameItem(66, 66, "Family Dent Card"                        ));
        registerCard(new CardNameItem(67, 67, "WIRcard"                                 ));
        registerCard(new CardNameItem(68, 68, "Karstadt Card"                           ));
        registerCard(new CardNameItem(69, 69, "Postcard"                                ));
        registerCard(new CardNameItem(70, 70, "Hagebau Partner Card"                    ));
        // The argument layout changes from here, but the calls are the same: two equal numbers and
        // a label. Entries 71 to 74 are consecutive. After that only even numbers from 76 to 94
        // appear, so the odd values in that range have no entry.
        registerCard(new CardNameItem(71,  71, "lebara"));
        registerCard(new CardNameItem(72,  72, "Lyca"));
        registerCard(new CardNameItem(73,  73, "GT Mobile"));
        registerCard(new CardNameItem(74,  74, "HP"));
        registerCard(new CardNameItem(76,  76, "IKEA Family Plus"));
        registerCard(new CardNameItem(78,  78, "Koch Card Plus"));
        registerCard(new CardNameItem(80,  80, "XTRA Card"));
        registerCard(new CardNameItem(82,  82, "Optimus"));
        registerCard(new CardNameItem(84,  84, "VW Club"));
        registerCard(new CardNameItem(86,  86, "Scandlines"));
        // Entries 88 and 90 both use the label "Cast Customer-Card". The label alone therefore
        // does not pick out one number, and anything that maps labels back to numbers sees two
        // candidates.
        registerCard(new CardNameItem(88,  88, "Cast Customer-Card"));
        registerCard(new CardNameItem(90,  90, "Cast Customer-Card"));
        registerCard(new CardNameItem(92,  92, "ECMcard"));
        registerCard(new CardNameItem(94,  94, "Solitair Card"));
        // After 94 the next registered number is 127. Nothing in the range 95 to 126 is
        // registered, so any lookup of those numbers finds no entry from this class.
        registerCard(new CardNameItem(127, 127, "AirPlus"                                ));
        // Numbers 128 to 136 are skipped. 137 and 138 are registered next to each other, and the
        // next entry after them is 142.
        registerCard(new CardNameItem(137, 137, "Hornbach Profi"                         ));
        registerCard(new CardNameItem(138, 138, "Hornbach Projektwelt"                   ));
        // From 142 to 166 the entries are mostly even numbers. The odd values 149, 155 and 157 are
        // also registered.
        registerCard(new CardNameItem(142, 142, "Weat fleet-card"                        ));
        registerCard(new CardNameItem(144, 144, "GDB fleet-card"                         ));
        registerCard(new CardNameItem(146, 146, "DKV blue fleet-card"                    ));
        registerCard(new CardNameItem(148, 148, "Conoco/Jet fleet-card"                  ));
        registerCard(new CardNameItem(149, 149, "Gulf card"                              ));
        registerCard(new CardNameItem(150, 150, "Eurotrafic fleet-card"                  ));
        registerCard(new CardNameItem(152, 152, "Westfalen fleet-card"                   ));
        registerCard(new CardNameItem(154, 154, "Elf fleet-card"                         ));
        // Labels such as this one contain non-ASCII characters. The source must be compiled with
        // the encoding it was saved in, or the registered label text will be altered.
        registerCard(new CardNameItem(155, 155, "Präsentcard"                            ));
        registerCard(new CardNameItem(156, 156, "Agip fleet-card"                        ));
        registerCard(new CardNameItem(157, 157, "Hornbach Gutscheinkarte"                ));
        registerCard(new CardNameItem(158, 158, "Total fleet-card"                       ));
        registerCard(new CardNameItem(160, 160, "AVIA"                                   ));
        registerCard(new CardNameItem(162, 162, "BFT fleet-card"                         ));
        registerCard(new CardNameItem(164, 164, "Routex fleet-card"                      ));
        registerCard(new CardNameItem(166, 166, "PAN-Diesel fleet-card"                  ));
        // After a gap from 167 to 175, every number from 176 up to 254 is registered. That is 79
        // consecutive entries, the longest unbroken run in the table.
        registerCard(new CardNameItem(176, 176, "BayWa"                                  ));
        registerCard(new CardNameItem(177, 177, "GAZ-card/Roadrunner-Card"               ));
        registerCard(new CardNameItem(178, 178, "Go-Card"                                ));
        registerCard(new CardNameItem(179, 179, "XNet-Card"                              ));
        registerCard(new CardNameItem(180, 180, "PaysafeCard Blue"                       ));
        registerCard(new CardNameItem(181, 181, "PaysafeCard Red"                        ));
        registerCard(new CardNameItem(182, 182, "Tele 2"                                 ));
        registerCard(new CardNameItem(183, 183, "Sunrise"                                ));
        registerCard(new CardNameItem(184, 184, "Sorena ZED"                             ));
        registerCard(new CardNameItem(185, 185, "Quam now-card"                          ));
        registerCard(new CardNameItem(186, 186, "Mox Universal"                          ));
        registerCard(new CardNameItem(187, 187, "Mox Calling Card"                       ));
        registerCard(new CardNameItem(188, 188, "Loop Card"                              ));
        registerCard(new CardNameItem(189, 189, "Go Bananas"                             ));
        registerCard(new CardNameItem(190, 190, "Free & Easy card"                       ));
        registerCard(new CardNameItem(191, 191, "Callya-Card"                            ));
        registerCard(new CardNameItem(192, 192, "VCS-DAFA"                               ));
        registerCard(new CardNameItem(193, 193, "Caravaning-Card"                        ));
        registerCard(new CardNameItem(194, 194, "AirPlus Cargo"                          ));
        registerCard(new CardNameItem(195, 195, "HEM-card"                               ));
        // Entry 196 is labelled "Dankort" and entry 197 "VISA/Dankort". Both are separate entries
        // with their own numbers and are not merged.
        registerCard(new CardNameItem(196, 196, "Dankort"                                ));
        registerCard(new CardNameItem(197, 197, "VISA/Dankort"                           ));
        registerCard(new CardNameItem(198, 198, "CUP-card"                               ));
        registerCard(new CardNameItem(199, 199, "Mango-card"                             ));
        registerCard(new CardNameItem(200, 200, "Payback payment-card"                   ));
        registerCard(new CardNameItem(201, 201, "Lunch Card"                             ));
        // Entry 202 is labelled "Payback", and 200, two numbers earlier, is labelled "Payback
        // payment-card". They are distinct numbers with distinct labels.
        registerCard(new CardNameItem(202, 202, "Payback"                                ));
        registerCard(new CardNameItem(203, 203, "Micromoney"                             ));
        registerCard(new CardNameItem(204, 204, "T-Card"                                 ));
        registerCard(new CardNameItem(205, 205, "Blau"                                   ));
        registerCard(new CardNameItem(206, 206, "BILDMobil"                              ));
        registerCard(new CardNameItem(207, 207, "Congstar"                               ));
        registerCard(new CardNameItem(208, 208, "C3 Bestminutes"                         ));
        registerCard(new CardNameItem(209, 209, "C3 Bestcard"                            ));
        registerCard(new CardNameItem(210, 210, "C3 Callingcard"                         ));
        registerCard(new CardNameItem(211, 211, "EDEKAMOBIL"                             ));
        registerCard(new CardNameItem(212, 212, "XTRA-PIN"                               ));
        registerCard(new CardNameItem(213, 213, "Klimacard"                              ));
        registerCard(new CardNameItem(214, 214, "ICP-International-Fleet-Card"           ));
        registerCard(new CardNameItem(215, 215, "ICP-Gutscheinkarte"                     ));
        registerCard(new CardNameItem(216, 216, "ICP-Bonuskarte"                         ));
        registerCard(new CardNameItem(217, 217, "Austria Card"                           ));
        registerCard(new CardNameItem(218, 218, "ConCardis Geschenkkarte"                ));
        registerCard(new CardNameItem(219, 219, "TeleCash Gutscheinkarte"                ));
        // Entries 220 to 224 all carry labels that begin with "Shell". Entries 16 and 20 near the
        // start of the table also contain "Shell"-related names under their own numbers.
        registerCard(new CardNameItem(220, 220, "Shell private label credit card"        ));
        registerCard(new CardNameItem(221, 221, "ADAC"                                   ));
        registerCard(new CardNameItem(222, 222, "Shell Clubsmart"                        ));
        registerCard(new CardNameItem(223, 223, "Shell Pre-Paid-Card"                    ));
        registerCard(new CardNameItem(224, 224, "Shell Master-Card"                      ));
        registerCard(new CardNameItem(225, 225, "bauMax Zahlkarte"                       ));
        registerCard(new CardNameItem(226, 226, "Fiat-Lancia-Alfa Servicecard"           ));
        registerCard(new CardNameItem(227, 227, "Nissan-Karte"                           ));
        // Entries 228 and 229 begin with non-ASCII capital letters. They are subject to the same
        // source-encoding rule as entry 155.
        registerCard(new CardNameItem(228, 228, "ÖBB Vorteilskarte"                      ));
        registerCard(new CardNameItem(229, 229, "Österreich Ticket"                      ));
        registerCard(new CardNameItem(230, 230, "Shopin-Karte"                           ));
        registerCard(new CardNameItem(231, 231, "Tlapa-Karte"                            ));
        registerCard(new CardNameItem(232, 232, "Discover Card"                          ));
        registerCard(new CardNameItem(233, 233, "f+f-Karte"                              ));
        registerCard(new CardNameItem(234, 234, "Syrcon"                                 ));
        registerCard(new CardNameItem(235, 235, "Citybike Card"                          ));
        // Entries 236 and 237 are registered with empty labels. They still occupy their numbers,
        // so the consecutive run from 176 to 254 stays unbroken.
        registerCard(new CardNameItem(236, 236, ""                                       ));
        registerCard(new CardNameItem(237, 237, ""                                       ));
        // Registration picks up again with non-empty labels at 238 and continues one number at a
        // time up to the final entry.
        registerCard(new CardNameItem(238, 238, "IKEA FAMILY Bezahlkarte"                ));
        registerCard(new CardNameItem(239, 239, "Ikano Shopping Card"                    ));
        registerCard(new CardNameItem(240, 240, "Intercard Gutscheinkarte"               ));
        registerCard(new CardNameItem(241, 241, "Intercard Kundenkarte"                  ));
        registerCard(new CardNameItem(242, 242, "M&M-Gutscheinkarte"                     ));
        registerCard(new CardNameItem(243, 243, "Montrada card"                          ));
        registerCard(new CardNameItem(244, 244, "CP Customer Card"                       ));
        registerCard(new CardNameItem(245, 245, "AmexMembershipReward"                   ));
        registerCard(new CardNameItem(246, 246, "FONIC"                                  ));
        registerCard(new CardNameItem(247, 247, "OTELO"                                  ));
        registerCard(new CardNameItem(248, 248, "SIMYO"                                  ));
        registerCard(new CardNameItem(249, 249, "Schlecker Smobil"                       ));
        registerCard(new CardNameItem(250, 250, "Schlecker Zusatzprodukte"               ));
        registerCard(new CardNameItem(251, 251, "CHRIST Gutscheinkarte"                  ));
        registerCard(new CardNameItem(252, 252, "IQ-Card"                                ));
        registerCard(new CardNameItem(253, 253, "AVS Gutscheinkarte"                     ));
        // This is the last and highest registration, 254. No number above it is registered, so the
        // table's values run from 1 to 254 with the gaps noted above.
        registerCard(new CardNameItem(254, 254, "Novofleet Card"                         ));
    }
}
