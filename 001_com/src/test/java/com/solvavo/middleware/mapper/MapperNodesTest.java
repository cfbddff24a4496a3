/*
 * Calls the mapper's node types over middleware objects the way the mapper library calls them, and
 * checks what comes back. A request's params are parsed into JSON nodes, lists or primitives by
 * their text. Values set on a record turn into typed Params. A criteria node exposes only its
 * filter and refuses removal, and an identity node reads a provider's user attributes from a
 * gateway and refuses writes.
 */
package com.solvavo.middleware.mapper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.solvavo.middleware.controller.impl.DataControllerRequestImpl;
import com.solvavo.middleware.dataobject.Param;
import com.wellato.api.gateway.Gateway;
import com.wellato.mapper.exception.MapperRuntimeException;
import com.wellato.mapper.model.Node;
import com.wellato.mapper.model.NodePrimitive;
import com.wellato.mapper.model.impl.json.JsonNode;
import com.wellato.mapper.model.impl.json.JsonNodeList;
import com.wellato.mapper.model.impl.object.ObjectNodePrimitive;

import java.util.Map;

import org.junit.Test;

/**
 * The mapper's nodes over the middleware's data, called as the mapper library calls them.
 */
public class MapperNodesTest {

    @Test
    public void requestParamsReadAsJsonNodesListsOrValues() {
        // Param text is parsed by its shape: an object becomes a JsonNode, an array becomes a
        // JsonNodeList, and anything else becomes a primitive.
        Node request = DCRNodeFactory.getNode(new DataControllerRequestImpl(
                Map.of("customer", "{\"id\": \"C1\", \"tags\": [\"a\"]}", "ids", "[1, 2]", "name", "Ann")));
        Node customer = (Node) request.getValue("customer");
        assertTrue(customer instanceof JsonNode);
        assertEquals("C1", ((NodePrimitive) customer.getValue("id")).getValue());
        assertTrue(customer.getValue("tags") instanceof JsonNodeList && request.getValue("ids") instanceof JsonNodeList);
        assertEquals("Ann", ((NodePrimitive) request.getValue("name")).getValue());
        // A value set on the request node can be read back as a new param.
        request.setValue("city", new ObjectNodePrimitive("Oslo"));
        assertEquals("Oslo", ((NodePrimitive) request.getValue("city")).getValue());
    }

    @Test
    public void valuesSetOnARecordBecomeTypedParams() {
        RecordNode record = new RecordNode("customer");
        record.setValue("orders", new ObjectNodePrimitive(5));
        record.setValue("total", new ObjectNodePrimitive(7.5));
        record.setValue("name", new ObjectNodePrimitive("Ann"));
        Param orders = record.getRecord().getParamByName("orders");
        // The Param type follows the Java value: Integer gives int and Double gives double. A
        // String gets an empty type, as the trailing space of the expected text shows.
        assertEquals("5 int double ", orders.getValue() + " " + orders.getType() + " "
                + record.getRecord().getParamByName("total").getType() + " " + record.getRecord().getParamByName("name").getType());
        // Read back through the node, the value is the Integer 5 again, not its text.
        assertEquals(5, ((NodePrimitive) record.getValue("orders")).getValue());
        DatasetNode dataset = new DatasetNode("customers");
        dataset.addNodeElement(record);
        assertEquals("customer", ((RecordNode) dataset.getNodeElements().iterator().next()).getRecord().getId());
    }

    @Test
    public void criteriaIsReadOnlyThroughItsFilter() {
        CriteriaNode criteria = new CriteriaNode(key -> "id".equals(key) ? "C1" : null);
        // The filter is read as "Filter" here and as "filter" below; both give a node, since the
        // removal below throws the mapper's own exception rather than failing on null.
        assertEquals("C1", ((NodePrimitive) ((Node) criteria.getValue("Filter")).getValue("id")).getValue());
        assertEquals("Can't remove value from Criteria node",
                assertThrows(MapperRuntimeException.class, () -> criteria.remove("filter")).getMessage());
        // Values under the filter cannot be removed either.
        assertThrows(MapperRuntimeException.class, () -> ((Node) criteria.getValue("filter")).remove("id"));
    }

    @Test
    public void identityNodeReadsTheUsersAttributesOfAProvider() {
        Node identity = new IdentityNode(new Gateway("ann-claims"));
        Node provider = (Node) identity.getValue("customerLogin");
        // The profile and SECURITY entries of a provider both give the same access token from the
        // gateway.
        assertEquals("tok-ann-1", ((NodePrimitive) ((Node) provider.getValue("profile")).getValue("access_token")).getValue());
        assertEquals("tok-ann-1", ((NodePrimitive) ((Node) provider.getValue("SECURITY")).getValue("access_token")).getValue());
        // The identity node is read-only.
        assertThrows(MapperRuntimeException.class, () -> identity.setValue("x", new ObjectNodePrimitive(1)));
    }
}
