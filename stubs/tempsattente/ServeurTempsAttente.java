package tempsattente;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Remplaçant local du service web de temps d'attente du réseau, qui ne peut être joint d'ici.
 * Il sert GET /ewp/tempsattente.json/<code arrêt> : un tableau JSON des prochains départs à cet
 * arrêt, calculés avec l'horloge à partir de la petite grille QUAIS (les codes arrêt de
 * DataBaseHandler). L'application garde son URL : le proxy HTTP de la JVM (http.proxyHost,
 * http.proxyPort) envoie ses requêtes vers ce serveur, sur la boucle locale.
 */
public class ServeurTempsAttente {

	/** Chemin du service. */
	private static final String CHEMIN = "/ewp/tempsattente.json/";

	/** Quais : code quai (code arrêt suivi d'un chiffre), ligne, minutes entre deux passages, terminus. */
	private static final String[] QUAIS = {
		"MEDI1 1 4 Beaujoire", "MEDI2 1 4 François Mitterrand",
		"COMM1 1 4 Beaujoire", "COMM2 1 4 François Mitterrand",
		"COMM3 2 5 Trocardière", "COMM4 2 5 Orvault Grand Val",
		"DUCH1 1 4 Beaujoire", "DUCH2 1 4 François Mitterrand",
		"CRQU1 2 5 Trocardière", "CRQU2 2 5 Orvault Grand Val",
		"HODI1 2 5 Trocardière", "HODI2 2 5 Orvault Grand Val",
		"GSUD1 4 6 Porte de Vertou", "GSUD2 4 6 Foch Cathédrale",
		"MANG1 4 6 Porte de Vertou", "MANG2 4 6 Foch Cathédrale",
		"SFEL1 11 10 Haluchère", "SFEL2 11 10 Jamet",
		"MOUT1 11 10 Haluchère", "MOUT2 11 10 Jamet",
		"GMAR1 N 15 Trentemoult", "TREM1 N 15 Gare Maritime"
	};

	private final HttpServer serveur;

	/**
	 * Démarre le serveur sur la boucle locale.
	 * @param port port d'écoute (celui de http.proxyPort)
	 */
	public ServeurTempsAttente(int port) throws IOException {
		serveur = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		serveur.createContext("/", this::repondre);
		serveur.start();
	}

	/** Arrête le serveur. */
	public void arreter() {
		serveur.stop(0);
	}

	private void repondre(HttpExchange echange) throws IOException {
		String chemin = echange.getRequestURI().getPath();
		if (!chemin.startsWith(CHEMIN)) {
			echange.sendResponseHeaders(404, -1);
			echange.close();
			return;
		}
		byte[] corps = departs(chemin.substring(CHEMIN.length()), LocalTime.now()).getBytes(StandardCharsets.US_ASCII);
		echange.getResponseHeaders().set("Content-Type", "application/json");
		echange.sendResponseHeaders(200, corps.length);
		try (OutputStream sortie = echange.getResponseBody()) {
			sortie.write(corps);
		}
	}

	/**
	 * Les deux prochains départs de chaque quai de l'arrêt, du plus proche au plus lointain.
	 * @param codeArret code de l'arrêt ; un code inconnu donne un tableau vide
	 * @param heure heure courante
	 * @return tableau JSON
	 */
	static String departs(String codeArret, LocalTime heure) {
		int minute = heure.getHour() * 60 + heure.getMinute();
		List<Object[]> departs = new ArrayList<>();
		for (int i = 0; i < QUAIS.length; i++) {
			String[] quai = QUAIS[i].split(" ", 4);
			if (!quai[0].substring(0, quai[0].length() - 1).equals(codeArret)) {
				continue;
			}
			int frequence = Integer.parseInt(quai[2]);
			// Chaque quai a son décalage, pour que les passages ne tombent pas tous à la même minute
			int attente = frequence - 1 - (minute + i) % frequence;
			for (int n = 0; n < 2; n++) {
				departs.add(new Object[] {attente + n * frequence, quai});
			}
		}
		departs.sort(Comparator.comparingInt(depart -> (Integer) depart[0]));

		StringBuilder json = new StringBuilder("[");
		for (Object[] depart : departs) {
			int attente = (Integer) depart[0];
			String[] quai = (String[]) depart[1];
			json.append(json.length() > 1 ? "," : "")
				.append("{\"terminus\":\"").append(ascii(quai[3]))
				.append("\",\"temps\":\"").append(attente == 0 ? "Proche" : attente + " mn")
				.append("\",\"ligne\":{\"numLigne\":\"").append(quai[1])
				.append("\"},\"arret\":{\"codeArret\":\"").append(quai[0]).append("\"}}");
		}
		return json.append("]").toString();
	}

	/** Échappe en \\uXXXX tout caractère non ASCII, pour un flux lisible quel que soit le charset du lecteur. */
	private static String ascii(String texte) {
		StringBuilder resultat = new StringBuilder();
		for (char c : texte.toCharArray()) {
			resultat.append(c < 128 ? String.valueOf(c) : String.format("\\u%04x", (int) c));
		}
		return resultat.toString();
	}
}
