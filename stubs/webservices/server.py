#!/usr/bin/env python3
"""STAND-IN (stubs/) for the remote web services the viewer calls. It is not the real services.

One small local HTTP server (Python 3 standard library only) on 127.0.0.1 standing for:
  /CDISCCTService2/rest/...      the CDISC-CT web service (CDISCCTWebService)
  /LOINCService/rest/...         the LOINC web service (LOINCWebservice, LOINCExtendedWebService)
  /api/mdr/...                   the CDISC Library API (BasicCDISCLibraryClient, ...SearchClient);
                                 refuses (401) requests without a known "api-key" header
  /service?...                   MedlinePlus Connect for LOINC codes (MedLinePlusLOINCWebservice),
                                 /medlineplus/<code>.html the page its answer names
  /ucum-service/v1/...           the NLM UCUM web service (NLMUCUMWebService)
  /XQueryRulesService/rest/...   the XQuery rules update service (XQueryRulesUpdateWebservice)
  /files/<relative path>         every file under files/ (the Dataset-JSON/define.xml API of
                                 APICallList.txt)
Every answer is computed from the small tables in data/ beside this file.

Usage: python3 stubs/webservices/server.py [--port N]     (default port 8765)
Point the program at it with the Java system properties
  -Dcdiscct.service.url=http://127.0.0.1:8765/CDISCCTService2
  -Dloinc.service.url=http://127.0.0.1:8765/LOINCService
  -Dcdisclibrary.api.url=http://127.0.0.1:8765/api
  -Dmedlineplus.service.url=http://127.0.0.1:8765/service
  -Ducum.service.url=http://127.0.0.1:8765/ucum-service/v1
  -Dxqueryrules.service.url=http://127.0.0.1:8765/XQueryRulesService
"""
import argparse
import csv
import html
import json
import os
import re
import sys
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, unquote, urlsplit
from xml.etree import ElementTree as ET
from xml.sax.saxutils import escape

HERE = os.path.dirname(os.path.abspath(__file__))
DATA = os.path.join(HERE, "data")
FILES = os.path.join(HERE, "files")
LOINC_OID = "2.16.840.1.113883.6.1"


def table(name):
    with open(os.path.join(DATA, name), newline="", encoding="utf-8") as f:
        return list(csv.DictReader(f, delimiter="\t"))


class Answer(Exception):
    """Carries a status, a content type and a body back to the request handler."""

    def __init__(self, status, body="", ctype="text/plain"):
        super().__init__(status)
        self.status, self.body, self.ctype = status, body, ctype


def text(body):
    raise Answer(200, body)


def xml(body):
    raise Answer(200, '<?xml version="1.0" encoding="UTF-8"?>' + body, "application/xml")


def not_found(what="not found"):
    raise Answer(404, what)


def bool_text(value):
    text("true" if value else "false")  # no newline


# ---------------------------------------------------------------- CDISC-CT service
def codelist_matches(row_codelist, asked):
    # The caller passes a codelist name or a codelist OID such as "CL.LBTESTCD".
    return asked is not None and row_codelist.upper() == asked.split(".")[-1].upper()


def test_code_row(testcd, codelist=None, model=None):
    for row in table("ct/testcodes.tsv"):
        if row["testcd"] == testcd and (model is None or row["model"] == model) \
                and (codelist is None or codelist_matches(row["codelist"], codelist)):
            return row
    not_found("unknown test code " + testcd)


def ct_service(op, args):
    if op == "TestNameFromTestCode" and len(args) == 3:
        text(test_code_row(args[1], args[2], args[0])["testname"])
    if op == "NCICodeFromTestCode" and len(args) == 2:
        text(test_code_row(args[0], args[1])["ncicode"])
    if op == "CDISCDefinitionFromCDISCTestCode" and len(args) == 3:
        text(test_code_row(args[1], args[2], args[0])["definition"])
    if op == "CDISCDefinitionFromNCICode" and len(args) == 1:
        for row in table("ct/testcodes.tsv"):
            if row["ncicode"] == args[0]:
                text(row["definition"])
        not_found()
    # A "/" inside a unit arrives unencoded, so a unit is the rest of the path.
    if op == "ValidCDISCUnit" and len(args) >= 2:
        unit = "/".join(args[1:])
        bool_text(any(r["model"] == args[0] and r["unit"] == unit for r in table("ct/units.tsv")))
    if op == "ValidCDISCUnitForCDISCTestCode" and len(args) >= 2:
        unit = "/".join(args[1:])
        bool_text(any(r["testcd"] == args[0] and r["unit"] == unit for r in table("ct/testcode_units.tsv")))
    if op == "ValidPositionForCDISCTestCode" and len(args) >= 2:
        pos = "/".join(args[1:])
        bool_text(any(r["testcd"] == args[0] and r["position"] == pos for r in table("ct/positions.tsv")))
    if op == "ValidStandardResultForCDISCTestCode" and len(args) >= 2:
        value = "/".join(args[1:])
        bool_text(any(r["testcd"] == args[0] and r["result"] == value for r in table("ct/standard_results.tsv")))
    if op == "UCUMFromCDISCUnit" and len(args) >= 1:
        unit = "/".join(args)
        for row in table("ct/units.tsv"):
            if row["unit"] == unit:
                text(row["ucum"])
        not_found()
    not_found("unknown operation " + op)


# ---------------------------------------------------------------- LOINC service
def loinc_row(code):
    for row in table("loinc/loinc.tsv"):
        if row["code"] == code:
            return row
    return None


def loinc_service(op, args):
    if len(args) != 1:
        not_found()
    row = loinc_row(args[0])
    if op == "LOINCCorePropertiesWithDisplayName":
        if row is None:  # an unknown code gives a LOINCTest without a code
            xml('<LOINCTest LOINCCode=""/>')
        names = {r["part"]: r["displayname"] for r in table("loinc/parts.tsv")}

        def part(tag, key):
            value = row[key]
            return '<%s DisplayName="%s">%s</%s>' % (tag, escape(names.get(value, value), {'"': "&quot;"}),
                                                     escape(value), tag)
        xml('<LOINCTest LOINCCode="%s"><LOINCName>%s</LOINCName><LOINCLongName>%s</LOINCLongName>%s%s%s%s%s%s%s'
            '<ExampleUCUMUnits>%s</ExampleUCUMUnits></LOINCTest>'
            % (escape(row["code"]), escape(row["name"]), escape(row["longname"]),
               part("Component", "component"), part("Property", "property"), part("TimeAspect", "time"),
               part("System", "system"), part("ScaleType", "scale"), part("Method", "method"),
               part("Class", "class"), escape(row["exampleunits"])))
    if row is None:
        not_found("unknown LOINC code")
    if op == "LOINCName":
        text(row["name"])
    if op == "LOINCLongName":
        text(row["longname"])
    if op == "LOINCExampleUCUMUnits":
        text(row["exampleunits"])
    not_found("unknown operation " + op)


# ---------------------------------------------------------------- UCUM service
DIMENSIONS = ["m", "g", "s", "K", "mol"]


def parse_ucum(unit):
    """Returns (factor, exponents of m, g, s, K, mol), or None for a unit that does not parse."""
    atoms = {r["atom"]: (float(r["factor"]), [int(r[d]) for d in DIMENSIONS]) for r in table("ucum/atoms.tsv")}
    prefixes = {r["prefix"]: float(r["factor"]) for r in table("ucum/prefixes.tsv")}
    unit = re.sub(r"\{[^}]*\}", "1", unit)  # annotations count as 1
    if not unit or not re.fullmatch(r"/?[^./]+([./][^./]+)*", unit):
        return None
    factor, dims = 1.0, [0] * len(DIMENSIONS)
    for sign, term in re.findall(r"(^|[./])([^./]+)", unit):
        match = re.fullmatch(r"(.*?)(-?\d+)?", term)
        symbol, exponent = match.group(1), int(match.group(2) or 1)
        if symbol == "" and match.group(2):  # a plain number such as "1"
            symbol, exponent = "1", 1
        if symbol in atoms:
            f, d = atoms[symbol]
        else:
            found = [(prefixes[p], atoms[symbol[len(p):]]) for p in prefixes
                     if symbol.startswith(p) and symbol[len(p):] in atoms]
            if not found:
                return None
            f, d = found[0][0] * found[0][1][0], found[0][1][1]
        if sign == "/":
            exponent = -exponent
        factor *= f ** exponent
        dims = [a + b * exponent for a, b in zip(dims, d)]
    return factor, dims


def ucum_service(args):
    if len(args) == 2 and args[0] == "isValidUCUM":
        bool_text(parse_ucum(args[1]) is not None)
    if len(args) == 2 and args[0] == "toBaseUnits":
        parsed = parse_ucum(args[1])
        if parsed is None:
            raise Answer(400, "invalid UCUM unit " + args[1])
        units = "".join('<BaseUnit Name="%s" Exponent="%d"/>' % (n, e) for n, e in zip(DIMENSIONS, parsed[1]) if e)
        xml("<UCUMWebServiceResponse><Response><SourceUnit>%s</SourceUnit><BaseUnits>%s</BaseUnits></Response>"
            "</UCUMWebServiceResponse>" % (escape(args[1]), units))
    if len(args) == 6 and args[0] == "ucumtransform" and args[2] == "from" and args[4] == "to":
        source, target = parse_ucum(args[3]), parse_ucum(args[5])
        if source is None or target is None or source[1] != target[1]:
            raise Answer(400, "cannot convert %s to %s" % (args[3], args[5]))
        result = float(args[1]) * source[0] / target[0]
        xml("<UCUMWebServiceResponse><Response><SourceQuantity>%s</SourceQuantity><SourceUnit>%s</SourceUnit>"
            "<TargetUnit>%s</TargetUnit><ResultQuantity>%r</ResultQuantity></Response></UCUMWebServiceResponse>"
            % (escape(args[1]), escape(args[3]), escape(args[5]), result))
    not_found()


# ---------------------------------------------------------------- CDISC Library
def library_variable(path, name):
    for row in table("cdisclibrary/variables.tsv"):
        if row["path"] == path and row["name"] == name:
            return row
    return None


def library_variable_xml(row):
    root = "classVariable" if "/classes/" in row["path"] else "datasetVariable"
    codelist = ""
    if row["codelist"]:
        codelist = ("<codelist><href>/mdr/root/ct/sdtmct/codelists/%s</href><title>Version-agnostic anchor "
                    "resource for codelist %s</title><type>Root Value Domain</type></codelist>"
                    % (row["codelist"], row["codelist"]))
    product = "/".join(row["path"].split("/")[:2])
    return ("<%s><ordinal>%s</ordinal><name>%s</name><label>%s</label><description>%s</description><role>%s</role>"
            "<simpleDatatype>%s</simpleDatatype><core>%s</core><_links><self><href>/mdr/%s/variables/%s</href>"
            "<title>%s</title></self>%s<parentProduct><href>/mdr/%s</href></parentProduct></_links></%s>"
            % (root, row["ordinal"], escape(row["name"]), escape(row["label"]), escape(row["description"]),
               escape(row["role"]), row["simpleDatatype"], row["core"], row["path"], escape(row["name"]),
               escape(row["label"]), codelist, product, root))


def product_path(product):
    # "SDTMIG v3.3" -> "sdtmig/3-3"
    match = re.fullmatch(r"(\S+) v(\S+)", product or "")
    return match and match.group(1).lower() + "/" + match.group(2).replace(".", "-")


def library(parts, query, headers):
    keys = [k.strip() for k in open(os.path.join(DATA, "cdisclibrary/api-keys.txt"), encoding="utf-8") if k.strip()]
    if headers.get("api-key") not in keys:
        raise Answer(401, "missing or invalid api-key")
    if parts[:1] != ["mdr"]:
        not_found()
    rest = parts[1:]
    terms = table("cdisclibrary/codelist_terms.tsv")
    packages = sorted({r["package"] for r in terms}, reverse=True)
    if rest == ["lastupdated"]:
        xml("<lastupdated><overall>%s</overall></lastupdated>" % max(p.split("-", 1)[1] for p in packages))
    if rest == ["ct", "packages"]:
        xml("<root><_links><self><href>/mdr/ct/packages</href></self>%s</_links></root>" % "".join(
            "<packages><href>/mdr/ct/packages/%s</href><title>%s</title><type>Terminology</type></packages>"
            % (p, p) for p in packages))
    if len(rest) == 5 and rest[:2] == ["ct", "packages"] and rest[3] == "codelists":
        rows = [r for r in terms if r["package"] == rest[2] and r["codelist"] == rest[4]]
        if not rows:
            not_found("no codelist %s in %s" % (rest[4], rest[2]))
        xml("<codelist><conceptId>%s</conceptId><extensible>%s</extensible><name>%s</name>"
            "<submissionValue>%s</submissionValue><terms>%s</terms></codelist>"
            % (rows[0]["codelist"], rows[0]["extensible"], escape(rows[0]["codelistName"]),
               escape(rows[0]["codelistValue"]), "".join(
                   "<term><conceptId>%s</conceptId><submissionValue>%s</submissionValue></term>"
                   % (r["termCode"], escape(r["termValue"])) for r in rows)))
    if len(rest) == 6 and rest[2] in ("datasets", "classes") and rest[4] == "variables":
        row = library_variable("/".join(rest[:4]), rest[5])
        if row is None:
            not_found()
        xml(library_variable_xml(row))
    if rest == ["search"]:
        base = product_path(query.get("product", [""])[0])
        scopes = {k: v[0] for k, v in query.items() if k not in ("q", "product")}
        q = query.get("q", [""])[0].upper()
        hits = []
        for row in table("cdisclibrary/variables.tsv"):
            path = row["path"].split("/")
            if base is None or "/".join(path[:2]) != base or path[2] != "datasets":
                continue
            if q not in row["name"].upper() or scopes.get("name", row["name"]) != row["name"] \
                    or scopes.get("domain", path[3]) != path[3]:
                continue
            hits.append({"core": row["core"], "product": query["product"][0], "domain": path[3],
                         "name": row["name"], "description": row["description"],
                         "href": "/mdr/%s/variables/%s" % (row["path"], row["name"]), "label": row["label"],
                         "type": "SDTM Dataset Variable", "simpleDatatype": row["simpleDatatype"]})
        raise Answer(200, json.dumps({"hits": hits, "totalHits": len(hits)}), "application/json")
    not_found()


# ---------------------------------------------------------------- MedlinePlus Connect
def medlineplus(query, host):
    code = query.get("mainSearchCriteria.v.c", [""])[0]
    entries = []
    if query.get("mainSearchCriteria.v.cs", [""])[0] == LOINC_OID:
        for row in table("medlineplus/topics.tsv"):
            if row["code"] == code:
                entries.append({"title": {"_value": row["title"]},
                                "link": [{"href": "http://%s/medlineplus/%s.html" % (host, row["code"]),
                                          "rel": "alternate"}],
                                "summary": {"_value": row["summary"]}})
    raise Answer(200, json.dumps({"feed": {"title": {"_value": "MedlinePlus Connect"}, "entry": entries}}),
                 "application/json")


def medlineplus_page(name):
    for row in table("medlineplus/topics.tsv"):
        if row["code"] + ".html" == name:
            raise Answer(200, "<html><head><title>%s</title></head><body><h1>%s</h1><p>%s</p>"
                              "<p>LOINC %s</p></body></html>" % (html.escape(row["title"]), html.escape(row["title"]),
                                                                 html.escape(row["summary"]), row["code"]),
                         "text/html")
    not_found()


# ---------------------------------------------------------------- XQuery rules update service
def rules_since(args):
    if len(args) != 4 or args[0] != "UpdatedRulesSince" or not re.fullmatch(r"\d{4}-\d{2}-\d{2}", args[3]):
        raise Answer(400, "usage: UpdatedRulesSince/<originator>/<standard>/<yyyy-mm-dd>")
    originator, standard, since = args[1:]
    source = ET.parse(os.path.join(DATA, "xqueryrules/rules.xml")).getroot()
    result = ET.Element("sdsrules", {"originator": originator, "standard": standard})
    for rule in source.findall("sdsrule"):
        if rule.get("originator") == originator and rule.get("standard") == standard \
                and rule.get("last-update", "") >= since:
            result.append(rule)
    xml(ET.tostring(result, encoding="unicode"))


# ---------------------------------------------------------------- files
def serve_file(parts):
    path = os.path.realpath(os.path.join(FILES, *parts))
    if not path.startswith(os.path.realpath(FILES) + os.sep) or not os.path.isfile(path):
        not_found()
    with open(path, "rb") as f:
        body = f.read()
    ctype = {".json": "application/json", ".xml": "application/xml", ".ndjson": "application/x-ndjson"}.get(
        os.path.splitext(path)[1], "application/octet-stream")
    raise Answer(200, body, ctype)


class Handler(BaseHTTPRequestHandler):
    def do_GET(self):
        url = urlsplit(self.path)
        # Split before unquoting, so that an encoded "/" (%2F) stays inside its segment.
        parts = [unquote(p) for p in url.path.split("/")[1:]]
        query = parse_qs(url.query)
        try:
            if len(parts) >= 3 and parts[1] == "rest" and parts[0] == "CDISCCTService2":
                ct_service(parts[2], parts[3:])
            elif len(parts) >= 3 and parts[1] == "rest" and parts[0] == "LOINCService":
                loinc_service(parts[2], parts[3:])
            elif len(parts) >= 2 and parts[1] == "rest" and parts[0] == "XQueryRulesService":
                rules_since(parts[2:])
            elif parts[:2] == ["ucum-service", "v1"]:
                ucum_service(parts[2:])
            elif parts[:1] == ["api"]:
                library(parts[1:], query, self.headers)
            elif parts == ["service"]:
                medlineplus(query, self.headers.get("Host", "127.0.0.1"))
            elif len(parts) == 2 and parts[0] == "medlineplus":
                medlineplus_page(parts[1])
            elif parts[:1] == ["files"]:
                serve_file(parts[1:])
            not_found()
        except Answer as answer:
            body = answer.body if isinstance(answer.body, bytes) else answer.body.encode("utf-8")
            self.send_response(answer.status)
            self.send_header("Content-Type", answer.ctype + "; charset=utf-8")
            self.send_header("Content-Length", str(len(body)))
            self.end_headers()
            self.wfile.write(body)

    def log_message(self, fmt, *args):
        sys.stderr.write("stand-in web services: " + (fmt % args) + "\n")


def main():
    parser = argparse.ArgumentParser(description="Stand-in for the viewer's remote web services")
    parser.add_argument("--port", type=int, default=8765)
    port = parser.parse_args().port
    server = ThreadingHTTPServer(("127.0.0.1", port), Handler)
    print("stand-in web services listening on http://127.0.0.1:%d" % server.server_address[1], flush=True)
    server.serve_forever()


if __name__ == "__main__":
    main()
