/*
 * Reads --url and --sql from the arguments, opens a JDBC connection on a URL made from the service
 * URL, runs the SQL, and prints each row as label=value pairs.
 */
import GardaDex.CommandLine;
import GardaDex.CommandLineParser;
import GardaDex.Option;
import GardaDex.Options;
import GardaDex.ParseException;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;

/** Runs one query through the driver and prints its rows: --url SERVICE_URL --sql "SELECT ...". */
public class Example {
    public static void main(String[] args) throws Exception {
        Options options = new Options().addOption(new Option("--url", true, false, true))
            .addOption(new Option("--sql", true, false, true));
        CommandLine line;
        try {
            line = new CommandLineParser().parse(options, args);
        } catch (ParseException e) {
            System.err.println(e.getMessage());
            // Exit code 2 marks a bad command line. The return lets the compiler see that line is
            // assigned afterwards.
            System.exit(2);
            return;
        }
        // The connection closes when the block ends, whether or not an error is thrown.
        try (Connection c = DriverManager.getConnection("jdbc:actcrm:URL=" + line.getValue("--url"))) {
            ResultSet rs = c.createStatement().executeQuery(line.getValue("--sql"));
            int n = rs.getMetaData().getColumnCount();
            while (rs.next()) {
                StringBuilder row = new StringBuilder();
                // JDBC numbers columns from 1, so i runs from 1 to n, and the " | " separator goes
                // before every column except the first.
                for (int i = 1; i <= n; i++)
                    row.append(i > 1 ? " | " : "").append(rs.getMetaData().getColumnLabel(i)).append('=').append(rs.getString(i));
                System.out.println(row);
            }
        }
    }
}
