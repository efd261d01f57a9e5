/*
 * Runs the DAO end to end on one connection closed by try-with-resources: ensures the Emp table
 * exists, saves two employees with id 0, loads all rows, raises the last one's salary to 2500 and
 * updates it, prints it by id, then deletes the row before it and prints what remains.
 */
package example;

import java.sql.Connection;
import java.sql.Date;
import java.util.List;

import dao.Connex;
import dao.GenericDao;

public class Main {

    public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS Emp(id serial primary key, nom varchar(50),"
            + " salaire double precision, embauche date)";

    public static void main(String[] args) throws Exception {
        try (Connection connex = Connex.createConnection()) {
            connex.createStatement().execute(CREATE_TABLE);
            GenericDao.Save(connex, new Emp(0, "Rabe", 1500.5, Date.valueOf("2024-01-15")));
            GenericDao.Save(connex, new Emp(0, "Rakoto", 2000, Date.valueOf("2025-03-01")));

            List<Object> lstEmp = GenericDao.FindAll(connex, new Emp());
            Emp emp = (Emp) lstEmp.get(lstEmp.size() - 1);
            emp.setSalaire(2500);
            GenericDao.Update(connex, emp);
            for (Object obj : GenericDao.FindById(connex, emp)) {
                GenericDao.DisplayObject(obj);
            }

            // The two saves above leave at least two rows, so index size minus 2 exists.
            GenericDao.Delete(connex, lstEmp.get(lstEmp.size() - 2));
            for (Object obj : GenericDao.FindAll(connex, new Emp())) {
                GenericDao.DisplayObject(obj);
            }
        }
    }
}
