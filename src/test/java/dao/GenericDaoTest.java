/*
 * Checks GenericDao against the real database opened by Connex. Each test gets a new connection
 * and empties Emp and Poste with their sequences reset, so ids start at 1. The connection is
 * closed after the test. Helpers insert rows through Save and read them back with plain SQL or
 * through the returned objects, and the results are compared as strings.
 */
package dao;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.sql.Connection;
import java.sql.Date;
import java.sql.ResultSet;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import example.Emp;
import example.Main;

class GenericDaoTest {

    private Connection connex;

    @BeforeEach
    void setUp() throws Exception {
        connex = Connex.createConnection();
        connex.createStatement().execute(Main.CREATE_TABLE);
        // RESTART IDENTITY resets the serial sequence, so the first row saved with id 0 gets id 1;
        // the expected ids in the tests rely on this.
        connex.createStatement().execute("TRUNCATE Emp RESTART IDENTITY");
        connex.createStatement()
                .execute("CREATE TABLE IF NOT EXISTS Poste(code char(1), etage integer, id serial primary key)");
        connex.createStatement().execute("TRUNCATE Poste RESTART IDENTITY");
    }

    @AfterEach
    void tearDown() throws Exception {
        connex.close();
    }

    // Entite avec l'id en dernier et des attributs Character et Integer
    public static class Poste {
        private Character code;
        private Integer etage;
        private int id;

        public Poste() {
        }

        public Poste(Character code, Integer etage, int id) {
            this.code = code;
            this.etage = etage;
            this.id = id;
        }

        public Character getCode() {
            return code;
        }

        public void setCode(Character code) {
            this.code = code;
        }

        public Integer getEtage() {
            return etage;
        }

        public void setEtage(Integer etage) {
            this.etage = etage;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }
    }

    /**
     * A fixed hire date keeps the expected row strings constant.
     */
    private static Emp emp(int id, String nom, double salaire) {
        return new Emp(id, nom, salaire, Date.valueOf("2024-01-15"));
    }

    /**
     * Saves in argument order, so entries with id 0 get ids 1, 2, 3 in turn after the reset in
     * setUp.
     */
    private void lay(Emp... lstEmp) throws Exception {
        for (Emp e : lstEmp) {
            GenericDao.Save(connex, e);
        }
    }

    // Les lignes de la table Emp, triees par id: "id nom salaire embauche;..."
    private String rows() throws Exception {
        StringBuilder sb = new StringBuilder();
        ResultSet set = connex.createStatement().executeQuery("SELECT * FROM Emp ORDER BY id");
        while (set.next()) {
            sb.append(set.getInt("id")).append(' ').append(set.getString("nom")).append(' ')
                    .append(set.getDouble("salaire")).append(' ').append(set.getDate("embauche")).append(';');
        }
        return sb.toString();
    }

    private static String noms(List<Object> lstResult) {
        StringBuilder sb = new StringBuilder();
        for (Object obj : lstResult) {
            // Casts each result to Emp, so only lists from Emp queries may be passed.
            sb.append(((Emp) obj).getNom()).append(';');
        }
        return sb.toString();
    }

    @Test
    void saveInsertsWithSerialOrGivenIdAndWithoutConnection() throws Exception {
        assertEquals(1, GenericDao.Save(connex, emp(0, "Rabe", 1500.5)));
        // The explicit id 50 does not advance the sequence, so Rasoa saved next still gets 2, and
        // rows() lists 1 Rabe, 2 Rasoa, 50 Rakoto.
        GenericDao.Save(connex, emp(50, "Rakoto", 2000));
        // A null connection is expected to insert all the same.
        GenericDao.Save(null, emp(0, "Rasoa", 900));
        assertEquals("1 Rabe 1500.5 2024-01-15;2 Rasoa 900.0 2024-01-15;50 Rakoto 2000.0 2024-01-15;", rows());
    }

    @Test
    void updateChangesTheRowWithThatId() throws Exception {
        lay(emp(0, "Rabe", 1500), emp(0, "Rakoto", 2000));
        // Only id 2 selects the row; name, salary and date all replace the stored values.
        Emp e = new Emp(2, "Rasoa", 2500, Date.valueOf("2025-03-01"));
        assertEquals(1, GenericDao.Update(connex, e));
        assertEquals("1 Rabe 1500.0 2024-01-15;2 Rasoa 2500.0 2025-03-01;", rows());

        GenericDao.Save(connex, new Poste('A', 3, 0));
        // With the id as the last field, Update still targets row 1 and rewrites code A, floor 3
        // to B, 4.
        assertEquals(1, GenericDao.Update(connex, new Poste('B', 4, 1)));
        ResultSet set = connex.createStatement().executeQuery("SELECT code, etage FROM Poste WHERE id = 1");
        set.next();
        assertEquals("B 4", set.getString("code") + " " + set.getInt("etage"));
    }

    @Test
    void deleteRemovesOnlyTheRowWithThatId() throws Exception {
        lay(emp(0, "Rabe", 1500), emp(0, "Rakoto", 2000));
        // The prototype only needs id 1; the null name and zero salary play no part in choosing
        // the row.
        assertEquals(1, GenericDao.Delete(connex, emp(1, null, 0)));
        assertEquals("2 Rakoto 2000.0 2024-01-15;", rows());
    }

    @Test
    void findByIdFillsEveryField() throws Exception {
        lay(emp(0, "Rabe", 1500), emp(0, "Rakoto", 2000.25));
        // A prototype carrying just id 2 returns one Emp with every column filled, the salary
        // 2000.25 included.
        List<Object> lstResult = GenericDao.FindById(connex, emp(2, null, 0));
        assertEquals(1, lstResult.size());
        Emp e = (Emp) lstResult.get(0);
        assertEquals("2 Rakoto 2000.25 2024-01-15",
                e.getId() + " " + e.getNom() + " " + e.getSalaire() + " " + e.getEmbauche());

        GenericDao.Save(connex, new Poste('A', 3, 0));
        // The Character and Integer fields come back filled from the char(1) and integer columns.
        Poste p = (Poste) GenericDao.FindById(connex, new Poste(null, null, 1)).get(0);
        assertEquals("A 3 1", p.getCode() + " " + p.getEtage() + " " + p.getId());
    }

    @Test
    void findIdAndColumnNeedsBothToMatch() throws Exception {
        lay(emp(0, "Rabe", 1500), emp(0, "Rakoto", 2000));
        assertEquals("Rakoto;", noms(GenericDao.FindIdAndColumn(connex, emp(2, null, 0), "nom", "Rakoto")));
        // Id 2 is Rakoto, so adding nom Rabe matches nothing and gives an empty string.
        assertEquals("", noms(GenericDao.FindIdAndColumn(connex, emp(2, null, 0), "nom", "Rabe")));
    }

    @Test
    void findAllReturnsEveryRow() throws Exception {
        lay(emp(0, "Rabe", 1500), emp(0, "Rakoto", 2000));
        assertEquals("Rabe;Rakoto;", noms(GenericDao.FindAll(connex, new Emp())));
    }

    @Test
    void findAllByColumnMatchesNameWithoutCase() throws Exception {
        lay(emp(0, "Rabe", 1500), emp(0, "Rakoto", 2000), emp(0, "Rabe", 900));
        // NOM in upper case still reaches the nom column, and both Rabe rows come back while
        // Rakoto is left out.
        assertEquals("Rabe;Rabe;", noms(GenericDao.FindAll(connex, new Emp(), "NOM", "Rabe")));
    }

    @Test
    void findAllWithSignAppliesTheComparison() throws Exception {
        lay(emp(0, "Rabe", 1500), emp(0, "Rakoto", 2000), emp(0, "Rasoa", 900));
        // The sign >= with 1500.0 keeps Rabe (1500) and Rakoto (2000) and drops Rasoa (900).
        assertEquals("Rabe;Rakoto;", noms(GenericDao.FindAll(connex, new Emp(), "salaire", 1500.0, ">=")));
    }

    @Test
    void displayObjectPrintsEachPrivateField() {
        PrintStream out = System.out;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        // Output is captured in a buffer; finally puts System.out back even if the call throws.
        System.setOut(new PrintStream(buffer));
        try {
            GenericDao.DisplayObject(emp(7, "Rabe", 1500));
        } finally {
            System.setOut(out);
        }
        String text = buffer.toString();
        // contains allows other text around the block, and passing text shows the real output if
        // the check fails.
        assertTrue(text.contains("id: 7\nnom: Rabe\nsalaire: 1500.0\nembauche: 2024-01-15\n"), text);
    }

    @Test
    void helpers() throws Exception {
        // Each dot becomes a comma: 1.5.2 turns into 1,5,2.
        assertEquals("1,5,2", GenericDao.pointToVirg("1.5.2"));
        Emp[] arr = GenericDao.createArray(Emp.class, 3);
        // The array has the asked length and only null entries.
        assertArrayEquals(new Emp[3], arr);
        Object obj = new Emp();
        // An object already of the target class comes back as the same reference.
        assertSame(obj, GenericDao.createInstance(obj, Emp.class));
    }

    @Test
    void errors() throws Exception {
        lay(emp(0, "Rabe", 1500));
        Exception e = assertThrows(Exception.class,
                () -> GenericDao.FindAll(connex, new Emp(), "salaire", 1500.0, "<>"));
        assertTrue(e.getMessage().startsWith("Erreur de Signe de Comparaison"));
        // Emp has no age field, so the column lookup fails.
        e = assertThrows(Exception.class, () -> GenericDao.FindAll(connex, new Emp(), "age", 30));
        assertTrue(e.getMessage().startsWith("Colonne introuvable"));
        // A plain Object has no private fields to map.
        e = assertThrows(Exception.class, () -> GenericDao.Save(connex, new Object()));
        assertTrue(e.getMessage().contains("Aucun attribut de type Private"));
        // A String cannot stand for an Emp, so an IllegalArgumentException is expected.
        assertThrows(IllegalArgumentException.class, () -> GenericDao.createInstance("Rabe", Emp.class));

        Connection closed = Connex.createConnection();
        closed.close();
        // Even with the connection closed, FindAll is expected to return the Rabe row saved above.
        assertEquals("Rabe;", noms(GenericDao.FindAll(closed, new Emp())));
    }
}
