/*
 * Maps plain Java objects to SQL rows by reflection: each private declared field is a column with
 * the same name, the table is the class's simple name, and values move through public methods
 * named "get"/"set" plus the field name with its first letter capitalised. Save, Update, Delete
 * and the finders build a statement text from that field list, bind values by position, and run
 * it. The finders create one fresh object per row through the public no-argument constructor and
 * fill it with DynamicInsert. Each entry point opens its own connection through Connex when the
 * given one is closed (Save also when it is null), and closes only a connection it opened itself.
 */
package dao;

import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

public class GenericDao {

    /**
     * Returns the position of the first field named "id", ignoring case; when none matches, or the
     * list is empty, it returns 0, so the first private field becomes the key, e.g. fields [nom,
     * age] give 0 and the key column nom.
     */
    public static int getIndiceId(List<Field> lst) {
        int index = 0;
        for (int i = 0; i < lst.size(); i++) {
            Field objAtt = lst.get(i);
            String attName = getAttributSimpleName(objAtt);
            if (attName.equalsIgnoreCase("id")) {
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * Upper-cases only the first letter of the type's simple name, e.g. int gives "Int", double
     * gives "Double", and Integer stays "Integer"; DynamicInsert builds a ResultSet getter name
     * from this.
     */
    public static String getFieldTypeRealName(Field objAtt) {
        String strType = objAtt.getType().getSimpleName();
        char[] chars = strType.toCharArray();
        chars[0] = strType.toUpperCase().charAt(0);
        return String.valueOf(chars);
    }

    /**
     * Upper-cases only the first letter, e.g. "nom" gives "Nom", from which callers build getNom
     * and setNom.
     */
    public static String getAttributSimpleName(Field objAtt) {
        String strAtt = objAtt.getName();
        char[] chars = strAtt.toCharArray();
        chars[0] = strAtt.toUpperCase().charAt(0);
        return String.valueOf(chars);
    }

    /**
     * Replaces every '.' with ',', e.g. "0.34" gives "0,34"; other characters are left as they
     * are.
     */
    public static String pointToVirg(String strVal) {
        char[] tabVal = strVal.toCharArray();
        for (int i = 0; i < tabVal.length; i++) {
            char carVal = tabVal[i];
            if (carVal == '.') {
                tabVal[i] = ',';
            }
        }
        return String.valueOf(tabVal);
    }

    /**
     * Keeps private fields in the order getDeclaredFields returns them; a private static field
     * passes this test too and is then treated as a column.
     */
    public static List<Field> getValideField(Field[] lstField) {
        List<Field> lstValideField = new ArrayList<>();
        for (Field objF : lstField) {
            if (Modifier.isPrivate(objF.getModifiers())) {
                lstValideField.add(objF);
            }
        }
        return lstValideField;
    }

    // Create an array of generic type

    public static <T> T[] createArray(Class<T> cls, int size) {
        // Array.newInstance returns Object, and the unchecked cast to T[] matches because the
        // component type is cls itself.
        return (T[]) Array.newInstance(cls, size);
    }

    // Method for type casting
    public static <T> T createInstance(Object obj, Class<T> cls)
            throws InstantiationException, IllegalAccessException {
        // Returns obj typed as T only when it is an instance of cls; null is never an instance, so
        // null also throws IllegalArgumentException.
        if (cls.isInstance(obj))
            return cls.cast(obj);
        else
            throw new IllegalArgumentException("obj not an instance of " + cls.getName());
    }

    /**
     * Inserts the object's private fields as one row and returns the update count. Example: fields
     * id=0 and nom="abc" in class Person give "INSERT INTO Person(id,nom) VALUES(default,?)" with
     * the single parameter "abc", so the database supplies the key.
     */
    public static int Save(Connection connex, Object objClass) throws Exception {
        int row = 0;
        boolean autoclose = false;
        if (connex == null || connex.isClosed()) {
            connex = Connex.createConnection();
            autoclose = true;
        }
        String strAtt = "(";
        String strVal = "";
        Field[] attFields = objClass.getClass().getDeclaredFields();
        List<Field> lstAtt = getValideField(attFields);
        // With no private field the column list would be just "(", so the method stops before
        // building any SQL.
        if (lstAtt.size() == 0) {
            throw new Exception("Nombre d'attribut trouvÃ©: " + lstAtt.size() + ", Aucun attribut de type Private ?");
        }
        int indice = getIndiceId(lstAtt);
        List<Object> lstParam = new ArrayList<>();

        int i = 0;
        for (Field objAtt : lstAtt) {
            String attName = getAttributSimpleName(objAtt);
            String strMethod = "get" + attName;
            Method method = objClass.getClass().getMethod(strMethod);
            Object objVal = method.invoke(objClass);
            // Concatenation turns a null value into the text "null", which the id test below
            // relies on.
            String val = "" + objVal;
            // traiter le cas de 0 (id), sao tsy afaka null
            String typeName = getFieldTypeRealName(objAtt);
            if (typeName.contains("Double")) {

            }

            // The last field closes the column list with ")", every other field appends ","; the
            // two branches otherwise do the same work.
            if (i == lstAtt.size() - 1) {
                // The test runs on the text of the value and only for the id field: an id of 0 or
                // null writes the keyword default and binds nothing, while an id of 10 gets a
                // placeholder and is bound.
                if (i == indice && (val.contains("default") || val.contains("null") || val.equals("0"))) {
                    strAtt += objAtt.getName() + ")";
                    strVal += "default";
                } else {
                    strAtt += objAtt.getName() + ")";
                    strVal += "?"; // atao miard comme ca raha daty ohatr omn 1,2,3,default,anarana,0.34 de
                                   // manaraka ny valeurn'ilay Field
                    lstParam.add(objVal);
                }
            } else {
                if (i == indice && (val.contains("default") || val.contains("null") || val.equals("0"))) {
                    strAtt += objAtt.getName() + ",";
                    strVal += "default,";
                } else {
                    strAtt += objAtt.getName() + ",";
                    strVal += "?,"; // atao miard comme ca raha daty ohatr omn 1,2,3,default,anarana,0.34
                                    // de manaraka ny valeurn'ilay Field
                    lstParam.add(objVal);
                }
            }
            i++;
        }
        // Format de ScriptSQL: INSERT INTO table(att1,att2,att3,...,attn) VALUES
        // (val1,val2,val3,....,valn);
        String strQuery = "INSERT INTO " + objClass.getClass().getSimpleName() + strAtt + " VALUES(" + strVal + ")";

        System.out.println("Query >>> " + strQuery);
        PreparedStatement statement = connex.prepareStatement(strQuery);
        // Values were added to lstParam exactly when a "?" was appended, so the list order matches
        // the placeholder order.
        setParameters(statement, lstParam);
        row = statement.executeUpdate();
        statement.close();
        // A connection supplied open by the caller stays open for further use.
        if (autoclose) {
            connex.close();
        }
        System.out.println("*** Nombre de ligne inserer: " + row);
        return row;
    }

    /**
     * Writes every non-id private field and selects the row by id. Example: fields id, nom, age
     * give "UPDATE Person SET nom=?,age=? WHERE id=?" with parameters nom, age, id. connex must be
     * non-null here, since isClosed is called on it directly.
     */
    public static int Update(Connection connex, Object objClass) throws Exception {
        int row = 0;
        boolean autoclose = false;
        if (connex.isClosed()) {
            connex = Connex.createConnection();
            autoclose = true;
        }
        // update base sur l'id seulement
        String strAttVal = "";
        List<Object> lstParam = new ArrayList<>();
        Field[] attFields = objClass.getClass().getDeclaredFields();
        List<Field> lstAtt = getValideField(attFields);
        if (lstAtt.size() == 0) {
            throw new Exception("Nombre d'attribut trouvÃ©: " + lstAtt.size() + ", Aucun attribut de type Private ?");
        }
        int indice = getIndiceId(lstAtt);

        int i = 0;
        for (Field objAtt : lstAtt) {
            String attName = getAttributSimpleName(objAtt);
            String strMethod = "get" + attName;
            Method method = objClass.getClass().getMethod(strMethod);
            Object objVal = method.invoke(objClass);
            String typeName = getFieldTypeRealName(objAtt);
            if (typeName.contains("Double")) {

            }
            if (i == lstAtt.size() - 1) {
                // The id field is skipped in SET so the key itself is never changed by this
                // statement.
                if (i != indice) {
                    strAttVal += objAtt.getName() + "=?";
                    lstParam.add(objVal);
                }
            } else {
                if (i != indice) {
                    strAttVal += objAtt.getName() + "=?,";
                    lstParam.add(objVal);
                }
            }
            i++;
        }
        // l'id en dernier attribut laisse une virgule en fin de liste
        if (strAttVal.endsWith(",")) {
            strAttVal = strAttVal.substring(0, strAttVal.length() - 1);
        }

        // la ligne a updater
        Method method = objClass.getClass().getMethod("get" + getAttributSimpleName(lstAtt.get(indice)));
        String condition = lstAtt.get(indice).getName() + "=?";
        // The id value is added after all SET values, so its index lines up with the WHERE
        // placeholder, which comes last in the text.
        lstParam.add(method.invoke(objClass));

        // Format de ScriptSQL: Update table SET att1=val1,att2=val1,att3=val3..
        // WHERE condition;
        String strQuery = "UPDATE " + objClass.getClass().getSimpleName() + " SET " + strAttVal + " WHERE "
                + condition;
        System.out.println("Query >>> " + strQuery);
        PreparedStatement statement = connex.prepareStatement(strQuery);
        setParameters(statement, lstParam);
        row = statement.executeUpdate();
        statement.close();
        if (autoclose) {
            connex.close();
        }
        System.out.println("*** Nombre de ligne mit a jour: " + row);
        return row;
    }

    /**
     * Removes rows whose id column equals the object's id value; every other field is ignored and
     * only needs a private declaration.
     */
    public static int Delete(Connection connex, Object objClass) throws Exception {
        int row = 0;
        boolean autoclose = false;
        if (connex.isClosed()) {
            connex = Connex.createConnection();
            autoclose = true;
        }
        // Le delete se fait base sur l'id seulement
        Field[] attFields = objClass.getClass().getDeclaredFields();
        List<Field> lstAtt = getValideField(attFields);
        if (lstAtt.size() == 0) {
            throw new Exception("Nombre d'attribut trouvÃ©: " + lstAtt.size() + ", Aucun attribut de type Private ?");
        }
        int indice = getIndiceId(lstAtt);
        // la ligne a supprimer
        Method method = objClass.getClass().getMethod("get" + getAttributSimpleName(lstAtt.get(indice)));
        String condition = lstAtt.get(indice).getName() + "=?";

        String strQuery = "DELETE FROM " + objClass.getClass().getSimpleName() + " WHERE " + condition;
        System.out.println("Query >>> " + strQuery);
        PreparedStatement statement = connex.prepareStatement(strQuery);
        // The query has exactly one placeholder, so the id value is bound at index 1.
        statement.setObject(1, method.invoke(objClass));
        row = statement.executeUpdate();
        statement.close();
        if (autoclose) {
            connex.close();
        }
        System.out.println("*** Nombre de ligne mit a jour: " + row);
        return row;
    }

    /**
     * Selects all private columns for rows whose id equals the object's id, returning one new
     * object per row and an empty list when nothing matches. There is no empty-field check here,
     * so a class without private fields fails at lstAtt.get.
     */
    public static List<Object> FindById(Connection connex, Object objClass) throws Exception {
        List<Object> lstResult = new ArrayList<>();
        boolean autoclose = false;
        if (connex.isClosed()) {
            connex = Connex.createConnection();
            autoclose = true;
        }
        Field[] attFields = objClass.getClass().getDeclaredFields();
        List<Field> lstAtt = getValideField(attFields);
        int indice = getIndiceId(lstAtt);

        String strChampName = "";

        int i = 0;
        for (Field objAtt : lstAtt) {
            if (i == lstAtt.size() - 1) {
                strChampName += objAtt.getName();
            } else {
                strChampName += objAtt.getName() + ",";
            }
            i++;
        }
        Method getId = objClass.getClass().getMethod("get" + getAttributSimpleName(lstAtt.get(indice)));
        Object idVal = getId.invoke(objClass);
        String condition = lstAtt.get(indice).getName() + "=?";

        String strQuery = "SELECT " + strChampName + " FROM " + objClass.getClass().getSimpleName() + " WHERE "
                + condition;
        System.out.println("Query >>> " + strQuery);
        // The class needs a public no-argument constructor; the lookup happens before the query
        // runs, so a missing one fails before any database work.
        Constructor<?> cons = objClass.getClass().getConstructor();
        PreparedStatement statement = connex.prepareStatement(strQuery);
        statement.setObject(1, idVal);
        ResultSet set = statement.executeQuery();
        while (set.next()) {
            Object newObjClass = cons.newInstance();
            for (Field objAtt : lstAtt) {
                // Each field is filled from the column of the same name, in field order.
                DynamicInsert(newObjClass, set, objAtt);
            }
            lstResult.add(newObjClass);
        }
        set.close();
        statement.close();
        if (autoclose) {
            connex.close();
        }
        return lstResult;
    }

    /**
     * Like FindById, plus an equality test on one other column. Example: columnName "NOM" is
     * matched to field nom, giving "WHERE id=? AND nom = ?" with parameter 1 the id and parameter
     * 2 columnValue.
     */
    public static List<Object> FindIdAndColumn(Connection connex, Object objClass,
            String columnName, Object columnValue) throws Exception {
        List<Object> lstResult = new ArrayList<>();
        boolean autoclose = false;
        if (connex.isClosed()) {
            connex = Connex.createConnection();
            autoclose = true;
        }

        Field[] attFields = objClass.getClass().getDeclaredFields();
        List<Field> lstAtt = getValideField(attFields);
        int indice = getIndiceId(lstAtt);

        String strChampName = "";

        int i = 0;
        for (Field objAtt : lstAtt) {
            if (i == lstAtt.size() - 1) {
                strChampName += objAtt.getName();
            } else {
                strChampName += objAtt.getName() + ",";
            }
            i++;
        }
        Method getId = objClass.getClass().getMethod("get" + getAttributSimpleName(lstAtt.get(indice)));
        Object idVal = getId.invoke(objClass);
        // getColumnName throws for a name that is not a private field, so an unknown column stops
        // the call before the statement is prepared.
        String strCondition = " AND " + getColumnName(lstAtt, columnName) + " = ?";
        String condition = lstAtt.get(indice).getName() + "=?" + strCondition;

        String strQuery = "SELECT " + strChampName + " FROM " + objClass.getClass().getSimpleName() + " WHERE "
                + condition;
        System.out.println("Query >>> " + strQuery);
        Constructor<?> cons = objClass.getClass().getConstructor();
        PreparedStatement statement = connex.prepareStatement(strQuery);
        statement.setObject(1, idVal);
        statement.setObject(2, columnValue);
        ResultSet set = statement.executeQuery();
        while (set.next()) {
            Object newObjClass = cons.newInstance();
            for (Field objAtt : lstAtt) {
                DynamicInsert(newObjClass, set, objAtt);
            }
            lstResult.add(newObjClass);
        }
        set.close();
        statement.close();
        if (autoclose) {
            connex.close();
        }
        return lstResult;
    }

    /**
     * Returns every row of the table; a plain Statement is used because the query has no
     * placeholders.
     */
    public static List<Object> FindAll(Connection connex, Object objClass) throws Exception {
        List<Object> lstResult = new ArrayList<>();
        boolean autoclose = false;
        if (connex.isClosed()) {
            connex = Connex.createConnection();
            autoclose = true;
        }
        Field[] attFields = objClass.getClass().getDeclaredFields();
        List<Field> lstAtt = getValideField(attFields);
        String strChampName = "";

        int i = 0;
        for (Field objAtt : lstAtt) {
            if (i == lstAtt.size() - 1) {
                strChampName += objAtt.getName();
            } else {
                strChampName += objAtt.getName() + ",";
            }
            i++;
        }

        String strQuery = "SELECT " + strChampName + " FROM " + objClass.getClass().getSimpleName();
        System.out.println("Query >>> " + strQuery);
        Constructor<?> cons = objClass.getClass().getConstructor();

        Statement statement = connex.createStatement();
        ResultSet set = statement.executeQuery(strQuery);
        while (set.next()) {
            Object newObjClass = cons.newInstance();
            for (Field objAtt : lstAtt) {
                DynamicInsert(newObjClass, set, objAtt);
            }
            lstResult.add(newObjClass);
        }
        set.close();
        statement.close();
        if (autoclose) {
            connex.close();
        }
        return lstResult;
    }

    // Methode FindAll avec une condition Ex: nom_etudiant = 'valeur'
    public static List<Object> FindAll(Connection connex, Object objClass, String columnName,
            Object columnValue) throws Exception {
        // The column name is matched ignoring case and replaced by the field's own spelling before
        // it enters the query, e.g. "Age" becomes "age = ?".
        List<Object> lstResult = new ArrayList<>();
        boolean autoclose = false;
        if (connex.isClosed()) {
            connex = Connex.createConnection();
            autoclose = true;
        }
        Field[] attFields = objClass.getClass().getDeclaredFields();
        List<Field> lstAtt = getValideField(attFields);
        String strChampName = "";

        int i = 0;
        for (Field objAtt : lstAtt) {
            if (i == lstAtt.size() - 1) {
                strChampName += objAtt.getName();
            } else {
                strChampName += objAtt.getName() + ",";
            }
            i++;
        }

        String condition = getColumnName(lstAtt, columnName) + " = ?";
        String strQuery = "SELECT " + strChampName + " FROM " + objClass.getClass().getSimpleName() + " WHERE "
                + condition;
        System.out.println("Query >>> " + strQuery);
        Constructor<?> cons = objClass.getClass().getConstructor();

        PreparedStatement statement = connex.prepareStatement(strQuery);
        statement.setObject(1, columnValue);
        ResultSet set = statement.executeQuery();
        while (set.next()) {
            Object newObjClass = cons.newInstance();
            for (Field objAtt : lstAtt) {
                DynamicInsert(newObjClass, set, objAtt);
            }
            lstResult.add(newObjClass);
        }

        set.close();
        statement.close();
        if (autoclose) {
            connex.close();
        }
        return lstResult;
    }

    public static List<Object> FindAll(Connection connex, Object objClass, String columnName,
            Object columnValue, String signe) throws Exception {
        // Only these five operators are accepted; anything else, such as "!=" or "LIKE", throws
        // before any connection is opened.
        if (!(signe.equals(">") || signe.equals("<") || signe.equals("=") || signe.equals(">=") || signe.equals("<="))) {
            throw new Exception("Erreur de Signe de Comparaison: <,>,=,>=,<= ");
        }
        List<Object> lstResult = new ArrayList<>();
        boolean autoclose = false;
        if (connex.isClosed()) {
            connex = Connex.createConnection();
            autoclose = true;
        }
        Field[] attFields = objClass.getClass().getDeclaredFields();
        List<Field> lstAtt = getValideField(attFields);
        String strChampName = "";

        int i = 0;
        for (Field objAtt : lstAtt) {
            if (i == lstAtt.size() - 1) {
                strChampName += objAtt.getName();
            } else {
                strChampName += objAtt.getName() + ",";
            }
            i++;
        }

        // The operator goes into the text between column and placeholder, e.g. signe ">=" gives
        // "age >= ?" with columnValue bound at index 1.
        String condition = getColumnName(lstAtt, columnName) + " " + signe + " ?";
        String strQuery = "SELECT " + strChampName + " FROM " + objClass.getClass().getSimpleName() + " WHERE "
                + condition;
        System.out.println("Query >>> " + strQuery);
        Constructor<?> cons = objClass.getClass().getConstructor();

        PreparedStatement statement = connex.prepareStatement(strQuery);
        statement.setObject(1, columnValue);
        ResultSet set = statement.executeQuery();
        while (set.next()) {
            Object newObjClass = cons.newInstance();
            for (Field objAtt : lstAtt) {
                DynamicInsert(newObjClass, set, objAtt);
            }
            lstResult.add(newObjClass);
        }

        set.close();
        statement.close();
        if (autoclose) {
            connex.close();
        }
        return lstResult;
    }

    /**
     * Copies one column into one field by choosing the ResultSet getter from the field type.
     * Example: an int field age gives typeName "Int", calls set.getInt("age"), then setAge(int).
     * The setter must take exactly the field's type, and a type with no getter of the derived name
     * makes getMethod throw NoSuchMethodException.
     */
    public static void DynamicInsert(Object newObjClass, ResultSet set, Field objAtt) throws Exception {
        String strFunc = "set" + getAttributSimpleName(objAtt);
        Method setter = newObjClass.getClass().getMethod(strFunc, objAtt.getType());
        // ResultSet n'a ni getInteger ni getChar(acter): getInt, et getString pour un caractere
        String typeName = getFieldTypeRealName(objAtt).replace("Integer", "Int");
        boolean isChar = typeName.startsWith("Char");
        String strGetter = "get" + (isChar ? "String" : typeName);
        Method getterResult = set.getClass().getMethod(strGetter, String.class);
        getterResult.setAccessible(true);
        Object objVal = getterResult.invoke(set, objAtt.getName());
        if (isChar && objVal != null) {
            // A char field takes the first character of the column text; an empty string makes
            // charAt throw, and a null leaves objVal null, which a primitive char setter rejects.
            objVal = ((String) objVal).charAt(0);
        }
        setter.invoke(newObjClass, objVal);
    }

    /**
     * Prints each private field with its getter's value between two separator lines; any failure
     * is printed and that field skipped, so the remaining fields still print.
     */
    public static void DisplayObject(Object obj) {
        Field[] attFields = obj.getClass().getDeclaredFields();
        List<Field> lstAtt = getValideField(attFields);
        System.out.println("-------------------------------");
        for (Field objAtt : lstAtt) {
            try {
                String strFunc = "get" + getAttributSimpleName(objAtt);
                Method invoque = obj.getClass().getMethod(strFunc);
                System.out.println(objAtt.getName() + ": " + invoque.invoke(obj));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        System.out.println("-------------------------------");
    }

    private static void setParameters(PreparedStatement statement, List<Object> lstParam) throws SQLException {
        for (int p = 0; p < lstParam.size(); p++) {
            // JDBC parameter indexes start at 1, hence p + 1 for list index p.
            statement.setObject(p + 1, lstParam.get(p));
        }
    }

    /**
     * Returns the field's own spelling for a name matched without case, so only declared private
     * field names reach the SQL text; no match throws.
     */
    private static String getColumnName(List<Field> lstAtt, String columnName) throws Exception {
        for (Field objAtt : lstAtt) {
            if (objAtt.getName().equalsIgnoreCase(columnName)) {
                return objAtt.getName();
            }
        }
        throw new Exception("Colonne introuvable: " + columnName);
    }

}
