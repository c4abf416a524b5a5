import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Opens or creates the database at the given path, adds a row and prints every row:
 * java -cp target/javusql-2.1.0.jar example/Example.java PATH
 */
public class Example {
	public static void main(String[] args) throws SQLException {
		// The database path comes from the first argument and goes straight into the URL.
		try (Connection con = DriverManager.getConnection("jdbc:javusql:" + args[0] + "?fmode=co")) {
			Statement st = con.createStatement();
			// getTables matches the name with LIKE, so "note", having no wildcard, finds only that
			// table.
			ResultSet tables = con.getMetaData().getTables(null, null, "note", null);
			boolean exists = tables.next();
			// an open result set holds the schema, so it is closed before the table is created
			tables.close();
			if (!exists) {
				st.executeUpdate("CREATE TABLE note (id INTEGER PRIMARY KEY, text VARCHAR(100))");
			}
			// On an empty table MAX(id) is NULL, which getInt reads as 0, so the first note gets
			// id 1.
			ResultSet max = st.executeQuery("SELECT MAX(id) FROM note");
			max.next();
			int id = max.getInt(1) + 1;
			max.close();
			PreparedStatement insert = con.prepareStatement("INSERT INTO note VALUES (?, ?)");
			insert.setInt(1, id);
			insert.setString(2, "Hello from JavuSQL");
			insert.executeUpdate();
			ResultSet rows = st.executeQuery("SELECT id, text FROM note ORDER BY id");
			while (rows.next()) {
				System.out.println(rows.getInt("id") + ": " + rows.getString("text"));
			}
		}
	}
}
